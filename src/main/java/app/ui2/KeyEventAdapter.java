package app.ui2;

import android.view.KeyEvent;

import app.window.KeyEventHandler;

public final class KeyEventAdapter implements KeyEventHandler {

    public final DelegatingDialog dialog;

    public KeyEventAdapter(DelegatingDialog del) {
        dialog = del;
    }

    @Override
    public final boolean handleKeyEvent(KeyEvent keyEvent) {
        // Calls the dialog's base dispatch, not its override, so routing a key back here cannot
        // loop.
        return dialog.superDispatchKeyEvent(keyEvent);
    }
}
