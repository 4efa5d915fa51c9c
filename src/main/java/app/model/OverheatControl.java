/*
 * A read-only fixture control, built by the parent class from a binary stream or from JSON. It
 * reports its raw value unscaled: toFraction returns the long as a float, so 3 gives 3.0. Data
 * type 9 and its overheat identifiers set it apart.
 */
package app.model;

import app.log.VarIntDataInput;

import org.json.JSONObject;

public final class OverheatControl extends FixtureControl {
    @Override // app.model.FixtureControl
    public final int getDataType() {
        return 9;
    }

    @Override // app.model.FixtureControl
    public final float toFraction(long val) {
        return val;
    }

    @Override // app.model.FixtureControl
    public final String getIdentifier() {
        return "control_overheat";
    }

    @Override // app.model.FixtureControl
    public final String getType() {
        return "overheat";
    }

    @Override // app.model.FixtureControl
    public final boolean isReadOnly() {
        return true;
    }

    public OverheatControl(VarIntDataInput varIntDataInput) {
        super(varIntDataInput);
    }

    public OverheatControl(JSONObject jSONObject) {
        super(jSONObject);
    }
}
