/*
 * Holds one command waiting for a response: its unit, network, type, bytes and callback, a retry
 * count, and an expiry time 30 seconds after construction. The shorter constructor takes the
 * network from the unit's context.
 */
package app.bluetooth.commands;


import model.Network2;
import app.bluetooth.gatt.ResponseCallback;
import app.model.Unit;

public final class PendingCommand {
    public final Unit device;
    public final Network2 network;
    public final CommandType type;
    public final byte[] data;
    public int attempts;
    public ResponseCallback callback;
    public long expiryTime;

    public PendingCommand(Unit unit, Network2 network2, CommandType commandType, byte[] bArr, ResponseCallback responseCallback) {
        device = unit;
        network = network2;
        type = commandType;
        data = bArr;
        callback = responseCallback;
        expiryTime = System.currentTimeMillis() + 30000;
    }

    public PendingCommand(Unit unit, CommandType commandType, byte[] bArr, ResponseCallback responseCallback) {
        this(unit, unit.context, commandType, bArr, responseCallback);
    }
}
