/*
 * Consumer run by StateApplyTask with the DaliDevice the hub found. It builds the DeviceRecord,
 * caches the VNodeConfig in the hub under the device key, and appends the record to the session's
 * device set.
 */
package app.device.sync;

import app.dali.DaliDevice;

import app.device.DeviceRecord;

import app.vnode.VNodeConfig;

import java.util.HashMap;
import java.util.function.Consumer;

public final class StateAddedConsumer implements Consumer {
    public final long deviceId;
    public final VNodeConfig state;
    public final DeviceSession session;

    public StateAddedConsumer(DeviceSession session, VNodeConfig state, long deviceId) {
        this.session = session;
        this.state = state;
        this.deviceId = deviceId;
    }

    @Override
    public final void accept(Object item) {
        DaliDevice modelItem = (DaliDevice) item;
        DeviceSession session = this.session;
        VNodeConfig state = this.state;
        DeviceRecord networkItem = DeviceSession.toDeviceItem(modelItem, state);
        HashMap cachedState = session.hub.cache;
        long stateKey = this.deviceId;
        cachedState.put(stateKey, state);
        // The dirty mark uses the config's address, the same value that DeviceAddedConsumer
        // receives as its priority.
        session.deviceSet.setDirty(state.address);
        session.deviceSet.items.add(networkItem);
    }
}
