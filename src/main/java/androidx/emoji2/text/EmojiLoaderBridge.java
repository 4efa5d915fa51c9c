package androidx.emoji2.text;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Reaches what the emoji library keeps to its own package: the metadata loader of a config (the
 * app's background emoji loader hands it the callback), and the loader callback that shuts the
 * loading executor down once the load has ended, as the library's own background loader does.
 */
public final class EmojiLoaderBridge {

    private EmojiLoaderBridge() {
    }

    /** The loader that reads the emoji metadata of the given config. */
    public static EmojiCompat.MetadataRepoLoader loaderOf(EmojiCompat.Config config) {
        return config.mMetadataLoader;
    }

    /** Hands the outcome to callback, then shuts executor down whether the load worked or not. */
    public static final class ShutdownCallback extends EmojiCompat.MetadataRepoLoaderCallback {
        private final EmojiCompat.MetadataRepoLoaderCallback callback;
        private final ThreadPoolExecutor executor;

        public ShutdownCallback(EmojiCompat.MetadataRepoLoaderCallback callback, ThreadPoolExecutor executor) {
            this.callback = callback;
            this.executor = executor;
        }

        @Override
        public void onLoaded(MetadataRepo repo) {
            try {
                callback.onLoaded(repo);
            } finally {
                executor.shutdown();
            }
        }

        @Override
        public void onFailed(Throwable throwable) {
            try {
                callback.onFailed(throwable);
            } finally {
                executor.shutdown();
            }
        }
    }
}
