/*
 * Keeps a LabelledLoadingView out of the bottom window inset and makes it visible when run. The
 * insets callback sets its bottom margin to the bottom of inset type 2. The view's layout params
 * must be FrameLayout.LayoutParams.
 */
package veldenia.ambi.pages;

import android.view.View;
import android.widget.FrameLayout;

import app.window.InsetsHolder;

public final class InsetsListener implements app.window.InsetsListener, Runnable {

    public final LabelledLoadingView view;

    public InsetsListener(LabelledLoadingView view) {
        super();
        this.view = view;
    }

    @Override
    public void run() {
        this.view.setVisibility(View.VISIBLE);
    }

    @Override
    public InsetsHolder onApplyWindowInsets(View v, InsetsHolder insets) {
        View view = this.view;
        // Keep the view above the bottom inset
        int bottom = insets.impl.getInsets(2).bottom;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
        // Params are only reassigned when the margin actually changed, which avoids a needless
        // relayout; null params are skipped.
        if (params != null && params.bottomMargin != bottom) {
                params.bottomMargin = bottom;
                view.setLayoutParams(params);
        }

        // Returns the shared CONSUMED holder whatever insets came in.
        return InsetsHolder.CONSUMED;
    }
}
