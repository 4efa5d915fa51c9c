package app.ble;

import app.log.VarIntDataInput;
import app.model.Unit;

/**
 * Answer to a queued {@link Command}: the responding unit and the response payload, or a null
 * unit and payload when the command expired without an answer.
 */
public interface Command2 {
    void onResult(Unit unit, Command command, VarIntDataInput input);
}
