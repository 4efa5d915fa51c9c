package veldenia.ambi.pages;

import app.bluetooth.gatt.DoneCallback;

import veldenia.ambi.ui.Casa;

/**
 * Takes the loading overlay down. Kind 0 runs on the delay handler and hands over to the UI
 * thread; kind 1 runs there and hides the view, telling callback when it is gone.
 */
public final class DeviceUpdateTask implements Runnable {
    public final LabelledLoadingView view;
    public final Casa activity;
    public final DoneCallback callback;
    public final int kind;

    public DeviceUpdateTask(LabelledLoadingView view, Casa activity, DoneCallback callback, int kind) {
        this.view = view;
        this.activity = activity;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                activity.runOnUiThread(new DeviceUpdateTask(view, activity, callback, 1));
                return;
            default:
                view.hide(activity, callback);
        }
    }
}
