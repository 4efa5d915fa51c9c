package app.ui2;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Work posted to run a while after start-up; kind picks it (1: the app's baseline profile is
 * written, on a background thread of its own so the main thread is not held up).
 */
public final class DelayedLauncher implements Runnable {
    public final Context context;
    public final int kind;

    public DelayedLauncher(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                final Context appContext = context.getApplicationContext();
                // No core thread: the one thread ends once the profile is written.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()).execute(new Runnable() {
                    @Override
                    public void run() {
                        ProfileInstaller.writeProfile(appContext);
                    }
                });
            }
        }
    }
}
