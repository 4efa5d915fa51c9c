/*
 * Forwards a dialog click to a confirmation callback; both mode branches report false, whichever
 * button was pressed.
 */
package app.cloud.network;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final ConfirmCallback callback;
    public final int mode;

    /**
     * The which argument is not read.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                callback.onConfirm(false);
                return;
            }
            default: {
                callback.onConfirm(false);
                return;
            }
        }
    }

    public ConfirmClickListener(ConfirmCallback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }
}
