/*
 * Handles a dialog button press for a ConnectionController, chosen by caseIndex. Case 0 and every
 * value other than 1 report false to the owner's result callback, when one is set, and dismiss the
 * owner. Case 1 tries to resynchronize. It looks up the configuration of the network's Bluetooth
 * gateway and fails the same way when there is none. Otherwise it moves the network's ids past
 * both known sequence numbers and starts a synchronize whose outcome goes to a kind-0
 * ConnectionCallback.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.content.DialogInterface;

import app.bluetooth.commands.NetworkConfiguration;
import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.DoneCallback;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int caseIndex;
    public final ConnectionController owner;

    public DialogClickListener(ConnectionController owner, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.caseIndex) {
            case 0: {
                ConnectionController owner = this.owner;
                DoneCallback callback = owner.resultCallback;
                if (callback != null) {
                    callback.onDone(false);
                }
                owner.dismiss();
                return;
            }
            case 1: {
                ConnectionController owner2 = this.owner;
                Network2 network = (Network2)owner2.network;
                NetworkConfiguration configuration = null;
                if (network != null) {
                    BaseGateway gateway = network.controller.bluetoothController;
                    if (gateway != null) {
                        configuration = gateway.configuration;
                    }
                }

                // A missing network, gateway or configuration all end in the same failure path as
                // case 0.
                if (configuration == null) {
                    DoneCallback callback = owner2.resultCallback;
                    if (callback != null) {
                        callback.onDone(false);
                    }
                    owner2.dismiss();
                } else {
                    // Taking the larger value plus one puts the new ids above both counters.
                    // Example: generation 7 and lastNotifySeq 12 give newSeq 13.
                    int newSeq = Math.max(network.generation, configuration.lastNotifySeq) + 1;
                    ((Network2)owner2.network).resetIds(newSeq);
                    ((Network2)owner2.network).synchronize(new ConnectionCallback(0, owner2));
                }
                return;
            }
            default: {
                ConnectionController owner = this.owner;
                DoneCallback callback = owner.resultCallback;
                if (callback != null) {
                    callback.onDone(false);
                }
                owner.dismiss();
                return;
            }
        }
    }
}
