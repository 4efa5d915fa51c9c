/*
 * Value holder for a tunable-white device whose extra attributes are being read. It keeps the
 * session, the finished query request, the device key, the partly built VNodeConfig and the run's
 * device list.
 */
package app.device.sync;

import app.bluetooth.gatt.DaliRequest;

import app.vnode.VNodeConfig;

import java.util.List;

public final class NodeUpdateContext {
    public final DaliRequest connection;
    public final long deviceId;
    public final List devices;
    public final DeviceSession session;
    public final VNodeConfig state;

    public NodeUpdateContext(DeviceSession session, DaliRequest connection, long deviceId, VNodeConfig state, List devices) {
        this.session = session;
        this.connection = connection;
        this.deviceId = deviceId;
        this.state = state;
        this.devices = devices;
    }
}
