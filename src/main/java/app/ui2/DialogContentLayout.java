/*
 * A content frame for an owner's panel. It gives the owner the first chance at key events, closes
 * panel 0 when a touch lands outside its bounds, and loads background resources through
 * SelectionPage.loadDrawable.
 */
package app.ui2;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.ContentFrameLayout;

import app.check.SelectionPage;
import androidx.appcompat.view.ContextThemeWrapper;

public final class DialogContentLayout extends ContentFrameLayout {

    public final AppDelegate owner;

    public DialogContentLayout(AppDelegate connectionState, ContextThemeWrapper context) {
        super(context, null);
        owner = connectionState;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // The frame's own dispatch runs only when the owner does not consume the event.
        return owner.dispatchKeyEvent(keyEvent) || super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Only action 0 is checked. Positions are relative to this view, with a 5-pixel margin: on
        // a view 400 wide, x = 405 still counts as inside, while x = 406 closes the panel.
        if (motionEvent.getAction() == 0) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            // a touch outside the content bounds closes the panel
            if (x < -5 || y < -5 || x > getWidth() + 5 || y > getHeight() + 5) {
                AppDelegate state = owner;
                state.closePanel(state.getPanelState(0), true);
                // Returning true intercepts the gesture, so child views never receive it.
                return true;
            }
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final void setBackgroundResource(int resId) {
        setBackgroundDrawable(SelectionPage.loadDrawable(getContext(), resId));
    }
}
