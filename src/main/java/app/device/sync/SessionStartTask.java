package app.device.sync;

import app.bluetooth.gatt.DaliRequest;

import app.dali.DaliBus;
import app.dali.DaliScanner;

import app.hub.Hub;

import java.util.List;
import java.util.stream.Collectors;

import app.device.DeviceRecord;

import app.vnode.NodeController;

import app.ui.handlers.ItemMapper;

/**
 * Kind 0 starts a session from the hub's sorted nodes, and any other kind cancels it.
 */
public final class SessionStartTask implements Runnable {
    public final int kind;
    public final DeviceSession session;

    public SessionStartTask(DeviceSession session, int senderFlag) {
        this.kind = senderFlag;
        this.session = session;
    }

    @Override
    public final void run() {
        DeviceSession session = this.session;
        switch (this.kind) {
            case 0: {
                Hub hub;
                // The device list is built from the nodes before hub.clear() runs on the next
                // line.
                session.deviceSet = new DeviceSet((List) (hub = session.hub).controller.getSortedNodes().stream().map(new ItemMapper(5, session)).collect(Collectors.toList()));
                hub.clear();
                NodeController nodes = hub.controller;
                // Without a network, or with it offline, the session ends at once with event 2 and
                // the default label.
                if (nodes.getNetwork() == null || !nodes.getNetwork().controller.isOnline()) {
                    List itemList = session.deviceSet.sortedByTime();
                    String defaultName = Hub.defaultLabel();
                    session.postOnHandler(new SessionNotifyTask(session, itemList, defaultName, 2));
                } else {
                    List itemList = session.deviceSet.sortedByTime();
                    String networkName = nodes.getDiscoveryTimeText();
                    // Event 1 carries the discovery time text. The network is read again before
                    // attaching because getNetwork() is called each time.
                    session.postOnHandler(new SessionNotifyTask(session, itemList, networkName, 1));
                    if (nodes.getNetwork() != null) {
                        nodes.getNetwork().dispatchEvent(session);
                    }
                    // Hub state 60 is set before any scanner I/O is aborted and the abort command
                    // is queued.
                    hub.setState(60);
                    DaliScanner scanner = hub.scanner;
                    if (scanner != null) {
                        scanner.abortIo();
                    }
                    final byte val = (byte) 255;
                    byte[] cmdAbort = new byte[]{(byte) -45, val, (byte) -45, val};
                    DaliRequest abortRequest = hub.bus.enqueueRequest(false, null);
                    abortRequest.queueCommand(cmdAbort, 0, 2, 0, 0);
                }
                return;
            }
            default: {
                // Cancel path: the scanner is detached and bus requests are cancelled before the
                // hub is cleared. The cancelled requests still report on the handler, so the hub is
                // cleared there, after them: what they record is forgotten too. deviceSet is read
                // without a null check, so it must already be set.
                Hub hub = session.hub;
                DaliScanner scanner = hub.scanner;
                if (scanner != null) {
                    scanner.abortIo();
                    hub.scanner.listener = null;
                }
                DaliBus daliBus = hub.bus;
                if (daliBus != null) {
                    daliBus.cancelAll();
                }
                session.postOnHandler(hub::clear);
                List itemList = session.deviceSet.sortedByTime();
                String defaultName = Hub.defaultLabel();
                session.postOnHandler(new SessionNotifyTask(session, itemList, defaultName, 2));
                return;
            }
        }
    }
}
