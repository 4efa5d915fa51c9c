/*
 * Presence-sensing fixture control that is always read-only. It reports data type 22 and fixed
 * identifier and type strings, and FixtureControl builds it from a binary stream or from JSON.
 */
package app.model;

import app.log.VarIntDataInput;
import org.json.JSONObject;

public final class PresenceSensorControl extends FixtureControl {

    @Override
    public final int getDataType() {
        return 22; // 0x16
    }

    @Override
    public final String getIdentifier() {
        return "sensor_presence";
    }

    @Override
    public final String getType() {
        return "presence";
    }

    @Override
    public final boolean isReadOnly() {
        return true;
    }

    public PresenceSensorControl(VarIntDataInput in) {
        super(in);
    }

    public PresenceSensorControl(JSONObject json) {
        super(json);
    }
}
