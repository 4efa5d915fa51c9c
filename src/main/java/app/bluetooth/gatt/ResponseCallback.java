/*
 * Gets unit, command type and payload; sendNext passes null for placeholders.
 */
package app.bluetooth.gatt;

import app.bluetooth.commands.CommandType;
import app.model.Unit;

public interface ResponseCallback {
    public void onResult(Unit unit, CommandType commandType, byte[] payload);
}
