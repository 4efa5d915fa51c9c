package app.model;

import app.log.VarIntDataInput;

import org.json.JSONObject;

/**
 * Fixture control with a fixed data type, identifier and type string. It is built from VarIntDataInput
 * or JSON through FixtureControl.
 */
public final class VerticalControl extends FixtureControl {
    @Override
    public final int getDataType() {
        return 11;
    }

    @Override
    public final String getIdentifier() {
        return "control_vertical";
    }

    @Override
    public final String getType() {
        return "vertical";
    }

    @Override
    public final int[] getIconResIds() {
        return new int[]{2131492931};
    }

    public VerticalControl(VarIntDataInput sourceData) {
        super(sourceData);
    }

    public VerticalControl(JSONObject jSONObject) {
        super(jSONObject);
    }
}
