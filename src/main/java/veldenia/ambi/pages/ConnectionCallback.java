/*
 * Turns a boolean result into one of two follow-ups, chosen by kind. Kind 0 passes the result to
 * the owning ConnectionController on its activity's UI thread. Any other kind first closes the
 * handler's soft-input dialog. It then either opens the connection or, on false, shows a different
 * dialog. Each branch casts target, so its type must match the kind: a ConnectionController for 0,
 * a DialogActionHandler otherwise.
 */
package veldenia.ambi.pages;


import model.Network2;
import app.model.BoolListener;
import veldenia.ambi.util.UiUtils;
import veldenia.ambi.pages.DialogActionHandler;
import app.log.DeviceLog;
import app.log.SoftInputDialogFragment;
import runnables.ResultRunnable;

public final class ConnectionCallback implements BoolListener {
    public final int kind;
    public final Object target;

    public ConnectionCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(boolean val) {
        switch (this.kind) {
            case 0:
                ConnectionController owner = (ConnectionController)target;
                // runOnUiThread runs the ResultRunnable at once when already on the UI thread and
                // posts it otherwise. The runnable carries the owner, the result and the value 3.
                owner.getActivity().runOnUiThread(new ResultRunnable(owner, val, 3));
                break;

            default:
                DialogActionHandler handler = (DialogActionHandler)this.target;
                SoftInputDialogFragment dialog = handler.dialog;
                // The null check lets this run when no dialog is open. Clearing the field
                // afterwards keeps a later callback from dismissing the same dialog again.
                if (dialog != null) {
                    UiUtils.dismiss(dialog);
                    handler.dialog = null;
                }

                if (val) {
                    DeviceLog.info(handler + " openConnection");
                    // When enabled, the network is connected before phase 1 runs. Otherwise it
                    // connects directly. A false result shows a different dialog instead.
                    if (handler.enabled) {
                        handler.showDialog(2131821679, -1, 2131820638, true, new DialogButtonListener(handler, 2));
                        handler.network.connect();
                        UiUtils.runPhase(1, handler.getConnection(), new PhaseRunnable(handler, 3));
                    } else {
                        handler.connect();
                    }
                } else {
                    handler.showDialog(2131821654, 2131820677, -1, false, new DialogButtonListener(handler, 1));
                }
        }
    }
}
