/*
 * Consumer that runs with the DaliDevice the hub found for a queried node. It turns the device and
 * its derived VNodeConfig into a DeviceRecord, caches the config in the hub under the device key,
 * and adds the record to the session's device set.
 */
package app.device.sync;

import app.dali.DaliDevice;

import app.device.DeviceRecord;

import app.vnode.VNodeConfig;

import java.util.HashMap;
import java.util.function.Consumer;

public final class DeviceAddedConsumer implements Consumer {
    public final long deviceId;
    public final int priority;
    public final DeviceSession session;
    public final VNodeConfig state;

    public DeviceAddedConsumer(DeviceSession owner, VNodeConfig state, long deviceId, int priority) {
        this.session = owner;
        this.state = state;
        this.deviceId = deviceId;
        this.priority = priority;
    }

    @Override
    public final void accept(Object device) {
        DaliDevice nodeDevice = (DaliDevice) device;
        DeviceSession owner = this.session;
        VNodeConfig nodeState = this.state;
        DeviceRecord deviceRecord = DeviceSession.toDeviceItem(nodeDevice, nodeState);
        HashMap stateMap = owner.hub.cache;
        long nodeId = this.deviceId;
        stateMap.put(nodeId, nodeState);
        // NodeStateUpdater passes the device's bus address as priority, so this marks that address
        // dirty before the record is added.
        owner.deviceSet.setDirty(this.priority);
        owner.deviceSet.items.add(deviceRecord);
    }
}
