/*
 * Drives a run that queries each listed DALI device in turn and reports to the page through a
 * PendingRequest listener. sendDeviceStates is the loop: each call claims the next index, posts
 * the list so far and queues a bus request. The NodeStateUpdater on that request stores the answer
 * and calls back in. When the index passes the end, the limit checks choose between a rejection
 * and a confirmation. deviceSet holds the current run's records and is shared with the updaters,
 * consumers and notify tasks.
 */
package app.device.sync;


import model.Network2;
import app.bluetooth.gatt.DaliRequest;

import android.os.Handler;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import app.base.ComponentBase;

import app.dali.DaliDevice;
import app.dali.DaliListener;
import app.dali.DaliBus;

import app.gateway.DeferredTask;
import app.send.SendTask;

import app.model.SwitchListener;
import app.model.RunnableTask;

import app.vnode.NodeController;
import app.vnode.NodeState;
import app.vnode.VNodeConfig;
import app.vnode.VNodeType;


import app.hub.Hub;

import errors.ErrorLog;

import app.device.DeviceRecord;
import app.device.DeviceState;
import app.history.RestoreOutcome;

import app.events.PendingRequest;

public final class DeviceSession extends ComponentBase implements SwitchListener, DaliListener {
    /**
     * Position of the next device to query; getAndIncrement lets each call claim exactly one
     * index.
     */
    public final AtomicInteger pendingIndex;
    /**
     * Records of the run in progress. SessionNotifyTask sets it to null when it confirms, and
     * NodeStateUpdater compares against it to drop answers from an ended run.
     */
    public DeviceSet deviceSet;
    /**
     * Receiver of the run's events; while it is null, the notify tasks post nothing.
     */
    public PendingRequest listener;
    public final Hub hub;

    public DeviceSession(ScheduledExecutorService executor, Handler handler, Hub hub) {
        super(executor, handler);
        this.hub = hub;
        this.pendingIndex = new AtomicInteger();
    }

    @Override
    public final void onDeviceAdded(DaliDevice controller) {
    }

    @Override
    public final void onError(Object errorCode) {
        // Listener callbacks are not handled inline; each is wrapped in a task and passed to
        // submitTask.
        this.submitTask(new RunnableTask(this, 8, errorCode));
    }

    @Override
    public final void onDeviceRemoved(DaliDevice controller) {
    }

    @Override
    public final void onMapChanged(Map controllers) {
        this.submitTask(new RunnableTask(this, 7, controllers));
    }

    @Override
    public final void onPropertySet(DaliDevice device, String propertyKey, Object value) {
        this.submitTask(new RunnableTask(this, 6, device));
    }

    @Override
    public final void onMemoryBankRead(DaliDevice device, int bankId, byte[] data) {
        this.submitTask(new SendTask(this, device, bankId, data, 3));
    }

    @Override
    public final void onPropertyChanged(DaliDevice device, String key, Object oldValue, String newValue) {
        this.submitTask(new DeferredTask(this, device, key, oldValue, newValue));
    }

    @Override
    public final void onStarted() {
    }

    /**
     * Builds the list entry for a device, always in the NEW_DEVICE state. The name is the ODM
     * string, or the serial text when that is null or empty. The subtitle reads "[label]  type",
     * and a null config gives the undefined type's label.
     */
    public static DeviceRecord toDeviceItem(DaliDevice device, VNodeConfig deviceState) {
        DeviceState initialState = DeviceState.NEW_DEVICE;
        int address = device.address;
        long serial = device.getSerial();
        long gtin = device.getGtin();
        int unitIndex = device.getUnit().deviceId;
        String deviceName = TextUtils.isEmpty(device.getOdm()) ? device.getSerialText() : device.getOdm();
        String serialText = device.getAddressLabel();
        Locale locale = Locale.US;
        VNodeType vType = deviceState != null ? deviceState.type : VNodeType.VNodeType_Undefined;
        String subtitle = ErrorLog.join("[", serialText, "]  ", NodeState.typeLabel(vType));
        return new DeviceRecord(address, serial, gtin, unitIndex, null, deviceName, subtitle, initialState);
    }

    public final void sendDeviceStates(List state) {
        int unitCount = 0;
        int deviceValue = this.pendingIndex.getAndIncrement();
        Hub hub = this.hub;
        if (deviceValue >= state.size()) {
            // All devices queried: check the limits before confirming the selection
            hub.setState(0);
            List sortedItems = this.deviceSet.sortedByTime();
            String label = Hub.defaultLabel();
            long newCount = this.deviceSet.items.stream().filter(new DeviceStatusFilter(DeviceState.NEW_DEVICE, 1)).count();
            long deviceCount = this.deviceSet.items.stream().filter(new DeviceStatusFilter(DeviceState.ONLINE, 1)).count() + newCount;
            NodeController nodes = (NodeController) hub.controller;
            Network2 network;
            // The checks run in this order, and the first that fails sends its reason. For
            // example, 40 online plus 30 new devices gives 70: this is rejected for the licence if
            // scanCount is below 70, otherwise for the 64-device limit.
            if (deviceCount > nodes.scanCount) {
                this.reject(RestoreOutcome.ExceedLicenseLimit, sortedItems, label);
                return;
            }
            if (deviceCount > 64L) {
                this.reject(RestoreOutcome.ExceedDaliLimit, sortedItems, label);
                return;
            }
            // The unit count is read under the units list's lock; with no network it stays 0.
            if (nodes.getNetwork() != null) {
                network = nodes.getNetwork();
                synchronized (network.units) {
                    unitCount = network.units.size();
                }
            }
            // Only new devices add units here: 230 units plus 25 new devices is 255, which is over
            // 250.
            if ((long) unitCount + newCount > 250L) {
                this.reject(RestoreOutcome.ExceedVeldeniaLimit, sortedItems, label);
                return;
            }
            if (this.deviceSet.items.stream().anyMatch(new DeviceStatusFilter(DeviceState.CONFLICT, 1))) {
                this.reject(RestoreOutcome.Conflict, sortedItems, label);
                return;
            }
            List confirm = this.deviceSet.sortedByTime();
            // Event 3 confirms the selection for the user's save and clears the listener and
            // deviceSet.
            this.postOnHandler(new SessionNotifyTask(this, confirm, label, 3));
        } else {
            // Before each query, the page gets the list so far together with the discovery time
            // text.
            List itemList = this.deviceSet.sortedByTime();
            String discoveryText = hub.controller.getDiscoveryTimeText();
            this.postOnHandler(new SessionNotifyTask(this, itemList, discoveryText, 0));
            DeviceRecord record = (DeviceRecord) state.get(deviceValue);
            int address = record.address;
            // The record's serial is the key the updater uses to find the device in the hub and to
            // cache its config.
            NodeStateUpdater updater = new NodeStateUpdater(this, address, record.serial, state);
            byte addrByte = DaliRequest.addressByte(address);
            byte[] cmd = new byte[]{-63, (byte) 8, addrByte, (byte) -7,
                    -63, (byte) 6, addrByte,
                    (byte) -1, -63, (byte) 1,
                    addrByte, (byte) -5, -63,
                    (byte) 8, addrByte, (byte) -9};
            // NodeStateUpdater, or StateApplyTask, calls this method again after storing the
            // answer, so only one device is queried at a time.
            DaliRequest request = hub.bus.enqueueRequest(true, updater);
            request.queueCommand(cmd, 0, 8, 0, 8);
        }
    }

    /**
     * Posts the current list, the discovery time text and the device's address label as a
     * DeferredTask of kind 5.
     */
    public final void sendPeerRequest(DaliDevice node) {
        List devices = this.deviceSet.sortedByTime();
        String timeText = this.hub.controller.getDiscoveryTimeText();
        String addrLabel = node.getAddressLabel();
        this.postOnHandler(new DeferredTask(this, devices, timeText, addrLabel, 5));
    }

    /**
     * The rejection is posted on the handler as a DeferredTask of kind 6, carrying the reason, the
     * sorted list and the label.
     */
    public final void reject(RestoreOutcome reason, List e, String msg) {
        this.postOnHandler(new DeferredTask(this, reason, e, msg, 6));
    }

}
