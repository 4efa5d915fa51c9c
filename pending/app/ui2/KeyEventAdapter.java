/*
 * Lets KeyEventDispatcher reach a DelegatingDialog's base key dispatch by forwarding
 * superDispatchKeyEvent to that dialog.
 */
package app.ui2;

import android.view.KeyEvent;

import androidx.core.view.KeyEventDispatcher;

public final class KeyEventAdapter implements KeyEventDispatcher.Component {

    public final DelegatingDialog dialog;

    public KeyEventAdapter(DelegatingDialog del) {
        dialog = del;
    }

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent keyEvent) {
        return dialog.superDispatchKeyEvent(keyEvent);
    }
}
