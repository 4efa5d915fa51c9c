/*
 * Finishes one queried device of a DeviceSession run. It stores four values in the VNodeConfig
 * when the request is ready, adds the device through StateAddedConsumer, and asks the session for
 * the next query.
 */
package app.device.sync;

import app.bluetooth.gatt.DaliRequest;

import app.hub.Hub;

import app.vnode.VNodeConfig;

import java.util.List;

public final class StateApplyTask implements Runnable {
    public final DaliRequest connection;
    public final VNodeConfig state;
    public final long deviceId;
    public final List devices;
    public final int dimLevel;
    public final int hue;
    public final int saturation;
    public final DeviceSession session;
    public final int warmWhite;

    public StateApplyTask(DeviceSession session, DaliRequest connection, long deviceId, VNodeConfig state, int dimLevel, int hue, int saturation, int warmWhite, List devices) {
        this.session = session;
        this.connection = connection;
        this.deviceId = deviceId;
        this.state = state;
        this.dimLevel = dimLevel;
        this.hue = hue;
        this.saturation = saturation;
        this.warmWhite = warmWhite;
        this.devices = devices;
    }

    @Override
    public final void run() {
        DeviceSession session = this.session;
        // When the request is not ready, the config keeps its earlier values, yet the device is
        // still added and the run goes on.
        if (this.connection.ready) {
            VNodeConfig state = this.state;
            // The constructor names differ from the fields: dimLevel goes to phyWarmest, hue to
            // warmest, saturation to phyCoolest and warmWhite to coolest.
            state.phyWarmest = this.dimLevel;
            state.warmest = this.hue;
            state.phyCoolest = this.saturation;
            state.coolest = this.warmWhite;
        }
        Hub hub = session.hub;
        long itemKey = this.deviceId;
        hub.findDevice(itemKey).ifPresent(new StateAddedConsumer(session, this.state, itemKey));
        // This call keeps the one-at-a-time loop going even when the hub did not find the device.
        session.sendDeviceStates(this.devices);
    }
}
