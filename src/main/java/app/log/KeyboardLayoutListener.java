/*
 * On every layout change, measures the activity's content view height and hands it to a
 * ScrollCheckRunnable on a new thread. That runnable posts back to the UI thread and compares the
 * height with previousHeight, using thresholdPx as the minimum change that counts.
 */
package app.log;

import veldenia.ambi.R;

import android.view.View;
import android.widget.TextView;

import veldenia.ambi.ui.Casa;

public final class KeyboardLayoutListener implements View.OnLayoutChangeListener {
    public final Casa activity;
    public final TextView.OnEditorActionListener editorListener;
    public final int thresholdPx;
    public int previousHeight;

    public KeyboardLayoutListener(Casa activity, TextView.OnEditorActionListener editorListener) {
        this.activity = activity;
        this.editorListener = editorListener;
        // One fifth of the display height; for example, a 2000-pixel-tall display gives a
        // 400-pixel threshold.
        thresholdPx = activity.getResources().getDisplayMetrics().heightPixels / 5;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Casa casa = activity;
        // The height of the content view is measured, not of the view that reported the change, so
        // every registered view feeds the same measurement.
        int actualHeight = casa.getWindow().findViewById(android.R.id.content).getHeight();
        new Thread(new ScrollCheckRunnable(this, casa, actualHeight, editorListener)).start();
    }
}
