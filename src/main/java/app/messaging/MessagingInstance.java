package app.messaging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import appinstance.AppInstance;
import tokenstore.TokenStore;

/**
 * The app's messaging client as its token steps (TaskDispatcher, ActionTask) read it: the Firebase
 * app (a), the application context (b) and the package's metadata (h); c opens the token store.
 * The one-letter names are the ones those steps use.
 */
public final class MessagingInstance {
    private static TokenStore store;

    public final AppInstance a;
    public final Context b;
    public final PackageMetadata h;
    public final String senderId;

    public MessagingInstance(AppInstance app, Context context, String senderId) {
        this.a = app;
        this.b = context.getApplicationContext();
        this.h = new PackageMetadata(this.b);
        this.senderId = senderId;
    }

    /** The process's token store, opened on first use. */
    public static synchronized TokenStore c(Context context) {
        if (store == null) {
            store = new TokenStore(context);
        }
        return store;
    }

    /** The token stored for this app and sender, or null while none was fetched. */
    public String a() {
        this.a.ensureActive();
        String keyPrefix = AppInstance.DEFAULT_NAME.equals(this.a.name) ? "" : this.a.getKey();
        TokenEntry entry = TokenEntry.parse(c(this.b).read(keyPrefix + "|T|" + this.senderId + "|*"));
        return entry == null ? null : entry.token;
    }

    /** The installed package's version, as the version code. */
    public static final class PackageMetadata {
        public final Context context;

        public PackageMetadata(Context context) {
            this.context = context;
        }

        public String getAppVersion() {
            try {
                PackageInfo info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
                return Integer.toString(info.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }
}
