/*
 * Waits until a view is laid out with a real height, does one step of dimmer setup, then
 * unregisters itself so the step runs once. The kind passed at construction picks the step. The
 * default kind shows the idle thumb once the icon has height, and kind 0 posts a deferred UI task
 * once the track container has height.
 */
package veldenia.ambi.pages;

import android.os.Handler;
import android.view.View;

import app.model.ThrottledUpdater;

public final class LayoutReadyListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final DimmerView owner;

    public LayoutReadyListener(DimmerView page, int kind) {
        this.kind = kind;
        this.owner = page;
    }

    @Override
    public final void onLayoutChange(View view, int n2,
                                     int n3, int n4, int n5, int n6,
                                     int n7, int n8, int n9) {
        switch (kind) {
            default: {
                final DimmerView page = owner;
                if (page.coolIcon.getHeight() <= 0) return;
                final LayoutReadyListener listener = this;
                final DimmerView n22 = page;
                n22.coolIcon.removeOnLayoutChangeListener(listener);
                n22.showIdleThumb();
                return;
            }
            case 0: {
                final View v = view;
                final DimmerView page = owner;
                if (page.trackContainer.getHeight() <= 0) return;
                final LayoutReadyListener listener = this;
                // With no shared handler the task is skipped, but the listener is still removed
                // from the view it was registered on.
                final Handler handler = ThrottledUpdater.handler;
                if (handler != null) {
                    handler.post(new DeferredUiTask(3, listener));
                }
                v.removeOnLayoutChangeListener(listener);
                return;
            }
        }
    }
}
