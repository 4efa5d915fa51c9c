/*
 * Moves a task onto an activity's UI thread. The first run only sets ran and posts this same
 * object through runOnUiThread, and the second run executes task. Both mode branches behave
 * identically.
 */
package app.log;

import android.app.Activity;

public final class RunOnceOnUiRunnable implements Runnable {
    public final Activity activity;
    public final Runnable task;

    public boolean ran;
    public final int mode;

    public RunOnceOnUiRunnable(int mode, Activity activity, Runnable task) {
        this.mode = mode;
        this.task = task;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Because ran is never cleared, every run after the first executes task again
                // rather than reposting.
                if (ran) {
                    task.run();
                } else {
                    ran = true;
                    activity.runOnUiThread(this);
                }
                break;
            default:
                if (ran) {
                    task.run();
                } else {
                    ran = true;
                    activity.runOnUiThread(this);
                }
                break;
        }
    }
}
