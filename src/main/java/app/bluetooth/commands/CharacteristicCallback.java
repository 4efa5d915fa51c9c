/*
 * Stores a reply for one Parameter on its unit: both onResult overloads decode the reply with
 * parameter.decode, one from a byte array and one from the input's buffer. Null data, as passed by
 * onPoll on expiry or by DeliverRunnable after onOpened, stores an empty string, and a null unit
 * stores nothing.
 */
package app.bluetooth.commands;

import app.bluetooth.gatt.ResponseCallback;

import app.ble.Command;
import app.ble.Command2;

import app.log.VarIntDataInput;

import app.model.Parameter;
import app.model.Unit;

public final class CharacteristicCallback implements ResponseCallback, Command2 {
    public final Parameter parameter;

    public CharacteristicCallback(Parameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public void onResult(Unit unit, CommandType commandType, byte[] bArr) {
        String decode;
        if (bArr != null) {
            decode = this.parameter.decode(bArr);
        } else {
            decode = "";
        }
        if (unit != null) {
            unit.setParameter(decode, this.parameter);
        }
    }

    @Override
    public void onResult(Unit unit, Command command, VarIntDataInput varIntDataInput) {
        String decode;
        if (varIntDataInput != null) {
            decode = this.parameter.decode(varIntDataInput.getBuffer());
        } else {
            decode = "";
        }
        if (unit != null) {
            unit.setParameter(decode, this.parameter);
        }
    }
}
