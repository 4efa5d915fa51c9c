/*
 * Resumes a pending result once a boolean arrives, and the mode picks what the four stored values
 * mean. Mode 0 forwards the stored code and payload to the callback held by a ScopedCallback owner
 * and ignores the boolean. Any other mode treats the owner as a Network2 and the payload as a
 * DoneCallback. It then refreshes scenes for an admin, shows a restore-access dialog for anyone
 * else, or falls back to login.
 */
package app.cloud.network;


import model.Network2;
import app.bluetooth.gatt.DoneCallback;
import app.model.BoolListener;
import app.model.KeyRole;
import veldenia.ambi.pages.NetworkDialogClickListener;
import veldenia.ambi.util.UiUtils;

public final class AccessRestoreAction implements BoolListener {

    public final int mode;

    public final Object owner;

    public final int code;

    public final Object payload;

    /**
     * Mode comes last in the argument list, after owner, code and payload. In the non-zero mode,
     * code holds the network revision captured when the action was built.
     */
    public AccessRestoreAction(Object obj, int i, Object obj2, int i2) {
        this.mode = i2;
        this.owner = obj;
        this.code = i;
        this.payload = obj2;
    }

    @Override
    public final void onChanged(boolean z) {
        switch (this.mode) {
            case 0:
                ScopedCallback scopedCallback = (ScopedCallback) this.owner;
                scopedCallback.callback.onResult(this.code, this.payload);
                return;
            default:
                Network2 network2 = (Network2) this.owner;
                DoneCallback doneCallback = (DoneCallback) this.payload;
                int i = this.code;
                // Only continue when the network is still at the expected revision
                if (z && i == network2.revision) {
                    if (network2.hasRole(KeyRole.RoleAdmin)) {
                        network2.notifyScenesAsync(doneCallback);
                        return;
                    }
                    UiUtils.accessDialogShown = false;
                    UiUtils.showDialog(network2.domain.casa.ui, "RestoreAccess1", -1, 2131821892, 2131820677, new NetworkDialogClickListener(network2, doneCallback, 7), -1, null);
                    return;
                }
                // Reached when z is false or the network's revision no longer equals the captured
                // code. Either way, login is redone with the same DoneCallback.
                network2.notifyLogin(doneCallback, false);
                return;
        }
    }
}
