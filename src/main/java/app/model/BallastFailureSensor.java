/*
 * A read-only fixture control that reports data type 10 under fixed identifier and type strings.
 * It passes raw values through unchanged as fractions and maps a stored state to a step value
 * through ControlTypes.
 */
package app.model;

import app.log.VarIntDataInput;

import org.json.JSONObject;

import types.ControlTypes;

public final class BallastFailureSensor extends FixtureControl {
    @Override
    public final int getDataType() {
        return 10;
    }

    @Override
    public final String getIdentifier() {
        return "control_failure";
    }

    @Override
    public final String getType() {
        return "ballastfailure";
    }

    @Override
    public final boolean isReadOnly() {
        return true;
    }

    public BallastFailureSensor(JSONObject state) {
        super(state);
    }

    public BallastFailureSensor(VarIntDataInput in) {
        super(in);
    }

    @Override
    public final float toFraction(long val) {
        return (float) val;
    }

    /**
     * Reads the index with readValue and looks it up in ControlTypes.values(4); a negative index
     * or one past the table's end gives 1 instead of throwing.
     */
    public final int stepValue(Bits128 state) {
        int index = (int) readValue(state);
        return (index < 0 || index >= ControlTypes.values(4).length) ? 1 : ControlTypes.values(4)[index];
    }
}
