package veldenia.ambi.pages;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Places a page's help view at the bottom end of its container, inside the container's padding.
 * A view not laid out yet is placed once it is (the runnable posts itself to the view). With a
 * UI given, a view that is no longer the container's help view is left alone.
 */
public final class ScannerViewPositioner implements Runnable {

    public final UI ui;
    public final ViewGroup container;
    public final View view;

    public ScannerViewPositioner(UI ui, ViewGroup container, View view) {
        this.ui = ui;
        this.container = container;
        this.view = view;
    }

    @Override
    public void run() {
        ViewGroup container = this.container;
        View view = this.view;
        if (container == null || view == null) {
            return;
        }
        if (this.ui != null && this.ui.findViewFor(container) != view) {
            return;
        }
        // Added without layout params of its own, the view is stretched over the whole container:
        // a frame keeps it at its own size in the bottom end corner.
        if (view.getParent() instanceof FrameLayout && view.getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
        if (view.getWidth() == 0 || container.getWidth() == 0) {
            // A detached or hidden view gets no size, so it is not waited for.
            if (view.isAttachedToWindow() && view.getVisibility() != View.GONE) {
                view.post(this);
            }
            return;
        }
        boolean rtl = container.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        float x = rtl ? container.getPaddingLeft() : container.getWidth() - container.getPaddingRight() - view.getWidth();
        float y = container.getHeight() - container.getPaddingBottom() - view.getHeight();
        view.setX(x);
        view.setY(y);
    }
}
