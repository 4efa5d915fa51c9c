/*
 * Runnable posted for a ScanSession that runs one of two paths, chosen by the kind given to the
 * constructor. Kind 0 queues a RequestTimeoutTask of kind 1 and moves the hub to state 15. It then
 * lets a waiting scanner continue and sends one bus request for each bit set in the hub mask. Any
 * other kind cancels outstanding bus requests when the mask is non-zero and queues a
 * RequestTimeoutTask of kind 0, which posts the timeout outcome and clears the session's pending
 * request.
 */
package app.device.sync;

import app.bluetooth.gatt.DaliRequest;

import app.dali.DaliBus;
import app.dali.DaliScanner;

import app.hub.Hub;

import app.messaging.RetentionCallback;

import app.vnode.NodeController;

import veldenia.ambi.pages.ResultConsumer;

import java.util.List;

public final class ConnectTask implements Runnable {
    public final int kind;
    public final List devices;
    public final ScanSession session;

    public ConnectTask(ScanSession session, List devices, int senderFlag) {
        this.kind = senderFlag;
        this.session = session;
        this.devices = devices;
    }

    @Override
    public final void run() {
        ScanSession session = this.session;
        switch (this.kind) {
            case 0: {
                Hub hub = session.hub;
                String title = Hub.defaultLabel();
                List deviceSet = this.devices;
                session.postOnHandler(new RequestTimeoutTask(session, deviceSet, title, 1));
                hub.setState(15);
                DaliScanner scanner = (DaliScanner) hub.scanner;
                // Only a scanner that has both a pending request and a bus is resumed; it
                // continues from its current mode and is then put in mode 2.
                if (scanner != null && scanner.pendingRequest != null && scanner.bus != null) {
                    scanner.state = scanner.mode;
                    scanner.continueProcess(scanner.state);
                    scanner.mode = 2;
                }

                ResultConsumer callback = new ResultConsumer(session, deviceSet, 2);
                long addressMask = ((NodeController) hub.controller).computeAddressMask();
                int mask = hub.mask;
                int index = 0;
                // inUse is true when any bit of the hub mask is also set in the controller's
                // address mask; it is handed to the final RetentionCallback.
                boolean inUse = (addressMask & mask) != 0L;

                // One request per set bit of the mask; the last one reports completion
                for (; mask != 0; mask >>>= 1) {
                    // The bit position is the index byte that is sent. For mask 0b1010, requests
                    // go to indexes 1 and 3. The unsigned shift empties the mask, so the loop also
                    // ends when bit 31 is set.
                    if ((mask & 1) != 0) {
                        DaliRequest request = ((DaliBus) hub.bus).sendExecControl((byte) index, (byte) -128, -1);

                        // True only at the highest set bit, so with mask 0b1010 the callback is
                        // attached to the index 3 request.
                        if (mask >> 1 == 0) {
                            request.enqueue(new RetentionCallback(callback, inUse));
                        }
                    }

                    index++;
                }
                return;
            }
            default: {
                Hub hub = session.hub;
                String title = Hub.defaultLabel();
                // With an empty mask no request was sent, so there is nothing to cancel.
                if (hub.mask != 0) {
                    DaliBus daliBus = (DaliBus) hub.bus;
                    if (daliBus != null) {
                        daliBus.cancelAll();
                    }
                }
                session.postOnHandler(new RequestTimeoutTask(session, this.devices, title, 0));
                return;
            }
        }
    }
}
