package app.dialogs;

import app.log.DeviceLog;
import app.log.SoftInputDialogFragment;

/**
 * Ends a progress dialog from the UI thread once the work it showed is done. Kind 5: the admin
 * unpair request (fixture status from device and cloud) answered; the dialog closes, and a
 * failure is logged.
 */
public final class DialogResultTask implements Runnable {
    public final SoftInputDialogFragment dialog;
    public final boolean success;
    public final int kind;

    public DialogResultTask(SoftInputDialogFragment dialog, boolean success, int kind) {
        this.dialog = dialog;
        this.success = success;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5:
                if (!this.success) {
                    DeviceLog.warn("admin unpair: fixture status request failed");
                }
                // The page may have gone meanwhile, so the dialog is closed without state checks.
                if (this.dialog.isAdded()) {
                    this.dialog.dismissAllowingStateLoss();
                }
                return;
            default:
                throw new IllegalStateException("no dialog result task of kind " + this.kind);
        }
    }
}
