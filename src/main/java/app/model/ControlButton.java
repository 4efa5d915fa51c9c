/*
 * A fixture control for buttons whose kind picks between two variants. Kind 0 reports the button
 * identifier and type with data type 0x12 and is always read-only. Any other kind reports the
 * pushbutton strings with 0x13 and the parent's read-only state. Both variants resolve label and
 * display name through lookupName and export the same JSON. It is built either from a
 * VarIntDataInput stream or from JSON, each read by the parent constructor.
 */
package app.model;

import app.log.DeviceLog;
import app.log.VarIntDataInput;

import org.json.JSONException;
import org.json.JSONObject;

public final class ControlButton extends FixtureControl {

    /**
     * Only 0 is distinguished; every other value, negative ones included, behaves as the
     * pushbutton variant.
     */
    public final int kind;

    /**
     * Exported as buttonLabel by toJson and passed through lookupName to form getLabel.
     */
    public String buttonLabel;

    public ControlButton(VarIntDataInput in, int kind) {
        super(in);
        this.kind = kind;
    }

    public ControlButton(JSONObject json, int kind) {
        super(json);
        this.kind = kind;
    }

    @Override
    public final String getIdentifier() {
        switch (kind) {
            case 0:
                return "control_button";
            default:
                return "control_pushbutton";
        }
    }

    @Override
    public final String getType() {
        switch (kind) {
            case 0:
                return "button";
            default:
                return "pushbutton";
        }
    }

    @Override
    public final int getDataType() {
        switch (kind) {
            case 0:
                return 0x12;
            default:
                return 0x13;
        }
    }

    @Override
    public final String getLabel() {
        switch (kind) {
            case 0:
                return lookupName(buttonLabel, 0);
            default:
                return lookupName(buttonLabel, 0);
        }
    }

    @Override
    public final String getDisplayName() {
        switch (kind) {
            case 0:
                return lookupName(super.getDisplayName(), 0);
            default:
                return lookupName(super.getDisplayName(), 0);
        }
    }

    @Override
    public boolean isReadOnly() {
        switch (kind) {
            case 0:
                return true;
            default:
                return super.isReadOnly();
        }
    }

    /**
     * Adds flags and buttonLabel to the parent's JSON; if a put fails, the error is logged and the
     * object is returned with whatever was already set.
     */
    @Override
    public final JSONObject toJson() {
        switch (kind) {
            case 0: {
                JSONObject json = super.toJson();
                try {
                    json.put("flags", flags);
                    json.put("buttonLabel", buttonLabel);
                } catch (JSONException e) {
                    DeviceLog.error("failed to export details for control " + this, e);
                }
                return json;
            }
            default: {
                JSONObject json = super.toJson();
                try {
                    json.put("flags", flags);
                    json.put("buttonLabel", buttonLabel);
                } catch (JSONException e) {
                    DeviceLog.error("failed to export details for control " + this, e);
                }
                return json;
            }
        }
    }

}
