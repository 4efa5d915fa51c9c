/*
 * Timer task that, when the Timer fires it off the main thread, reposts the ConnectingPage
 * runnable onto the activity's UI thread.
 */
package veldenia.ambi.pages;

import veldenia.ambi.ui.Casa;

import java.util.TimerTask;

public final class UiThreadTask extends TimerTask {
    public final ConnectingPage task;
    public final Casa activity;

    public UiThreadTask(ConnectingPage task, Casa activity) {
        this.task = task;
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.runOnUiThread(this.task);
    }
}
