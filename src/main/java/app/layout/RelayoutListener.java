package app.layout;

import android.view.View;
import android.view.ViewGroup;

import veldenia.ambi.pages.ScannerViewPositioner;

/**
 * Layout-change listener that keeps a view placed in the container it listens to. Kind 3: the
 * help view of a page's container; whenever the container's size changes the view is placed at
 * the container's bottom end again.
 */
public final class RelayoutListener implements View.OnLayoutChangeListener {

    public final int kind;
    public final View view;

    public RelayoutListener(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (this.kind == 3) {
            // An unchanged size leaves the view where it is.
            if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
                return;
            }
            // Placed after this layout pass, when the view has its own size.
            this.view.post(new ScannerViewPositioner(null, (ViewGroup) v, this.view));
        }
    }
}
