/*
 * A fixture control that acts as one of two things depending on kind, which is fixed at
 * construction: kind 0 is an on/off switch and any other kind is a sensor group. Each override
 * branches on kind to choose its data type, identifier, type name, display name, JSON and
 * read-only flag. The parent class reads the shared fields from a stream or from JSON.
 */
package app.model;

import app.log.DeviceLog;
import app.log.VarIntDataInput;

import org.json.JSONException;
import org.json.JSONObject;

public final class SwitchControl extends FixtureControl {
    public final int kind;

    public SwitchControl(VarIntDataInput varIntDataInput, int kind) {
        super(varIntDataInput);
        this.kind = kind;
    }

    public SwitchControl(JSONObject jSONObject, int kind) {
        super(jSONObject);
        this.kind = kind;
    }

    @Override // app.model.FixtureControl
    public final int getDataType() {
        switch (this.kind) {
            case 0:
                return 17;
            default:
                return 13;
        }
    }

    @Override // app.model.FixtureControl
    public final String getIdentifier() {
        switch (this.kind) {
            case 0:
                return "control_switch";
            default:
                return "sensor_group";
        }
    }

    @Override // app.model.FixtureControl
    public JSONObject toJson() {
        switch (this.kind) {
            case 0:
                JSONObject json = super.toJson();
                try {
                    // Only kind 0 adds flags to the parent's JSON. If that put fails, the error is
                    // logged and the JSON is returned without flags.
                    json.put("flags", this.flags);
                    return json;
                } catch (JSONException e) {
                    DeviceLog.error("failed to export details for control " + this, e);
                    return json;
                }
            default:
                return super.toJson();
        }
    }

    @Override // app.model.FixtureControl
    public final String getType() {
        switch (this.kind) {
            case 0:
                return "onoff";
            default:
                return "sensorgroup";
        }
    }

    @Override // app.model.FixtureControl
    public String getDisplayName() {
        switch (this.kind) {
            case 0:
                return lookupName(super.getDisplayName(), 0);
            default:
                return super.getDisplayName();
        }
    }

    @Override // app.model.FixtureControl
    public boolean isReadOnly() {
        switch (this.kind) {
            // Only kind 1 is forced read-only. Kind 0, and any kind other than 1, uses the
            // parent's answer, so kind 2, for example, is a sensor group everywhere else but is
            // not forced read-only.
            case 1:
                return true;
            default:
                return super.isReadOnly();
        }
    }
}
