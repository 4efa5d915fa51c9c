/*
 * A read-only fixture control with data type 8 and fixed identifier and type strings; both
 * constructors pass their source, JSON state or a varint stream, straight to FixtureControl.
 */
package app.model;

import app.log.VarIntDataInput;

import org.json.JSONObject;

public final class BatterySensor extends FixtureControl {
    @Override
    public final int getDataType() {
        return 8;
    }

    @Override
    public final String getIdentifier() {
        return "control_battery";
    }

    @Override
    public final String getType() {
        return "battery";
    }

    @Override
    public final boolean isReadOnly() {
        return true;
    }

    public BatterySensor(JSONObject state) {
        super(state);
    }

    public BatterySensor(VarIntDataInput in) {
        super(in);
    }
}
