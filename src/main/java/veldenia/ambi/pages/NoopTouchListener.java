/*
 * Consumes every touch it receives by returning true, doing nothing else.
 */
package veldenia.ambi.pages;

import android.view.MotionEvent;
import android.view.View;

public final class NoopTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
