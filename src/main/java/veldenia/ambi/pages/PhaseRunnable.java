/*
 * Runs one step of a dialog's network flow, chosen by the phase number given at construction.
 * Phases 0 and 2 report false and true to the owner's listener when one is set, phase 1 asks the
 * owner's network to synchronize with a callback tied to the owner, and any other phase commits
 * the network's pending key store and then reconnects through the owner.
 */
package veldenia.ambi.pages;


import model.Network2;
import veldenia.ambi.pages.DialogActionHandler;
import app.log.DeviceLog;
import app.model.BoolListener;
import app.model.KeyEntry;
import app.model.KeyStore;

import java.util.Iterator;

public final class PhaseRunnable implements Runnable {
    public final int phase;
    public final DialogActionHandler owner;

    public PhaseRunnable(DialogActionHandler dialogActionHandler, int i) {
        this.phase = i;
        this.owner = dialogActionHandler;
    }

    @Override
    public final void run() {
        switch (this.phase) {
            case 0: {
                BoolListener listener = this.owner.listener;
                if (listener != null) {
                    listener.onChanged(false);
                    return;
                }
                return;
            }
            case 1:
                DialogActionHandler dialogActionHandler = this.owner;
                // The callback is built with code 1 and the owner, so the synchronize result is
                // handed back to this same dialog handler.
                dialogActionHandler.network.synchronize(new ConnectionCallback(1, dialogActionHandler));
                return;
            case 2: {
                BoolListener listener = this.owner.listener;
                if (listener != null) {
                    listener.onChanged(true);
                    return;
                }
                return;
            }
            default:
                // The store is read from the owner's network, but the check below compares it
                // against its own owner's pending store, so both must still agree.
                KeyStore pendingKeyStore = this.owner.network.pendingKeyStore;
                if (pendingKeyStore != null) {
                    Network2 network2 = (Network2) pendingKeyStore.owner;
                    // A store that is no longer the network's pending one is ignored. Only the
                    // current one has its passwords cleared and its network marked changed.
                    if (network2.pendingKeyStore == pendingKeyStore) {
                        DeviceLog.info(pendingKeyStore + " commitPhaseTwo: " + network2);
                        Iterator it = pendingKeyStore.snapshotEntries().iterator();
                        while (it.hasNext()) {
                            ((KeyEntry) it.next()).password = null;
                        }
                        // The store is flagged unchanged before its network is notified, so
                        // anything reacting to the notification sees the committed state.
                        pendingKeyStore.changed = false;
                        network2.notifyChanged();
                        // The committed store is synced next; that sync ends the flow.
                        this.owner.connect();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
