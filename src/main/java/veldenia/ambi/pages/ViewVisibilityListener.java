/*
 * Wraps one view: running it makes the view visible, and a dismiss clears the view's selected
 * state.
 */
package veldenia.ambi.pages;

import android.view.View;

public final class ViewVisibilityListener implements OnDismissCallback, Runnable {
    public final View view;

    public ViewVisibilityListener(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss() {
        this.view.setSelected(false);
    }
}
