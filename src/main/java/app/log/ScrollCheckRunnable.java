/*
 * Carries one measured content height from KeyboardLayoutListener's background thread to the UI
 * thread and compares it there with the owner's previousHeight. Mode 0 only reposts a mode 1 copy
 * through runOnUiThread. Mode 1 calls removeOcchioViews on a drop larger than thresholdPx, and
 * reattachViews followed by editorListener on a rise larger than it. Smaller changes only update
 * the stored height.
 */
package app.log;

import android.widget.TextView;

import veldenia.ambi.ui.Casa;

public final class ScrollCheckRunnable implements Runnable {
    public final int mode;

    public final Casa activity;
    public final int height;
    public final KeyboardLayoutListener owner;
    public final TextView.OnEditorActionListener editorListener;

    public ScrollCheckRunnable(KeyboardLayoutListener owner, Casa activity, int height, TextView.OnEditorActionListener editorListener) {
        mode = 0;
        this.owner = owner;
        this.activity = activity;
        this.height = height;
        this.editorListener = editorListener;
    }

    /**
     * This mode 1 constructor is told apart from the mode 0 one only by the order of the height
     * and activity arguments.
     */
    public ScrollCheckRunnable(KeyboardLayoutListener owner, int height, Casa activity, TextView.OnEditorActionListener editorListener) {
        mode = 1;
        this.owner = owner;
        this.height = height;
        this.activity = activity;
        this.editorListener = editorListener;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            KeyboardLayoutListener listener = owner;
            listener.getClass();
            int contentHeight = height;
            Casa activity;
            (activity = this.activity).runOnUiThread(new ScrollCheckRunnable(listener, contentHeight, activity, editorListener));
            break;
        default:
            int prev = owner.previousHeight;
            int currentHeight = height;
            // previousHeight starts at 0, so the first measurement only records a baseline and
            // changes nothing.
            if (prev > 0) {
                int threshold = owner.thresholdPx;
                Casa ui = this.activity;
                // For example, with a threshold of 400 and a previous height of 1800, a new height
                // below 1400 removes views, one above 2200 reattaches them, and anything in
                // between does neither.
                if (prev - threshold > currentHeight) {
                    ui.ui.removeOcchioViews();
                } else if (prev + threshold < currentHeight) {
                    ui.ui.reattachViews();
                    if (editorListener != null) {
                        // Action code 6 is EditorInfo.IME_ACTION_DONE, passed with no view and no
                        // key event.
                        editorListener.onEditorAction(null, 6, null);
                    }
                }
            }
            // Stored on every mode 1 run, so each comparison is against the latest height rather
            // than the first one.
            owner.previousHeight = currentHeight;
            break;
        }
    }
}
