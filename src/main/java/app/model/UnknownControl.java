/*
 * Fallback fixture control whose name and identifier are both "???". It reports data type 1 and
 * type unknown, and its read-only state is a mutable flag instead of a constant.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.DeviceLog;
import app.log.VarIntDataInput;

public final class UnknownControl extends FixtureControl {
    public boolean readonly;

    @Override
    public final int getDataType() {
        return 1;
    }

    @Override
    public final String getName() {
        return "???";
    }

    @Override
    public final String getIdentifier() {
        return "???";
    }

    /**
     * Adds the readonly flag to the base export; if that put fails, the error is logged and the
     * base object is returned without the flag.
     */
    @Override
    public final JSONObject toJson() {
        JSONObject options = super.toJson();
        try {
            options.put("readonly", this.readonly);
        } catch (JSONException e) {
            DeviceLog.error(this + " export " + e, e);
        }
        return options;
    }

    @Override
    public final String getType() {
        return "unknown";
    }

    @Override
    public final boolean isReadOnly() {
        return this.readonly;
    }

    /**
     * Becoming ready clears readonly, which makes the control writable.
     */
    @Override
    public final void onReady() {
        this.readonly = false;
    }

    public UnknownControl(VarIntDataInput in) {
        super(in);
    }

    public UnknownControl(JSONObject json) {
        super(json);
    }
}
