package veldenia.ambi.pages;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import app.model.ThrottledUpdater;

public final class ViewReadyListener implements View.OnLayoutChangeListener {
    public boolean attached;
    public final ViewGroup container;
    public final ColorWheelView owner;

    public ViewReadyListener(ColorWheelView colorWheelView, ViewGroup viewGroup) {
        this.owner = colorWheelView;
        this.container = viewGroup;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only layout passes of the owner's picker count, and only once it has a nonzero
        // width. Posting runs the task after the current layout pass.
        if (v == this.owner.picker && v.getWidth() > 0) {
            Handler handler = ThrottledUpdater.handler;
            handler.post(new DeferredUiTask(0, this));
        }
    }
}
