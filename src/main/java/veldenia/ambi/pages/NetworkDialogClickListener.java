/*
 * Dialog button listener that runs one network action chosen by kind and reports through the
 * DoneCallback. Kind 0 raises the network level to 1 and reports success. Kind 1 restores access
 * through AccessRestoreAction. Kinds 4 and 9 start a password reset and kind 10 loads scenes
 * asynchronously. Every other kind calls notifyLogin with false.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.content.DialogInterface;

import app.bluetooth.gatt.DoneCallback;
import app.cloud.network.AccessRestoreAction;

public final class NetworkDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Network2 network;
    /**
     * Left null by the two-argument constructor; each branch either calls it or hands it on.
     */
    public final DoneCallback callback;

    public NetworkDialogClickListener(Network2 network, int kind) {
        this.kind = kind;
        this.network = network;
        this.callback = null;
    }

    public NetworkDialogClickListener(Network2 network, DoneCallback callback, int kind) {
        this.kind = kind;
        this.network = network;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so one instance always runs the same action whichever
        // button fired.
        switch (this.kind) {
            case 0:
                // The level is set only when a network exists, and success is reported either way.
                if (this.network != null) {
                    this.network.setLevel(1F);
                }

                this.callback.onDone(true);
                break;
            case 1:
                // The revision read at click time is handed to AccessRestoreAction along with the
                // callback.
                int savedRenderId = this.network.revision;
                this.network.synchronize(new AccessRestoreAction(this.network, savedRenderId, this.callback, 1));
                break;
            case 2:
                // Kinds 2, 3, 5, 6, 7 and 8 all take this same notifyLogin call with false.
                this.network.notifyLogin(this.callback, false);
                break;
            case 3:
                this.network.notifyLogin(this.callback, false);
                break;
            case 4:
                // Kinds 4 and 9 share this reset path.
                this.network.resetPasswordWithNetwork(this.callback);
                break;
            case 5:
                this.network.notifyLogin(this.callback, false);
                break;
            case 6:
                this.network.notifyLogin(this.callback, false);
                break;
            case 7:
                this.network.notifyLogin(this.callback, false);
                break;
            case 8:
                this.network.notifyLogin(this.callback, false);
                break;
            case 9:
                this.network.resetPasswordWithNetwork(this.callback);
                break;
            case 10:
                this.network.notifyScenesAsync(this.callback);
                break;
            // Kind 11 and any unlisted kind answer the callback with failure.
            case 11:
            default:
                this.network.notifyLogin(this.callback, false);
        }

    }
}
