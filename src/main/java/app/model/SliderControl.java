/*
 * A FixtureControl of type "slider" with data type 16. Its description is a printf number format
 * whose decimal places depend on the width of the range. Its JSON export adds flags, min and max
 * to the base fields.
 */
package app.model;

import veldenia.ambi.R;


import app.log.DeviceLog;
import app.log.VarIntDataInput;

import org.json.JSONException;
import org.json.JSONObject;

public final class SliderControl extends FixtureControl {
    public int minStep;
    public int maxStep;
    public float rangeStart;
    public float rangeEnd;

    @Override // app.model.FixtureControl
    public String getDescription() {
        // Width below 2 gives 3 decimals, below 25 gives 2, below 255 gives 1, and anything wider
        // gives 0. For example, a range of 0 to 100 gives "%.1f".
        float f = this.rangeEnd - this.rangeStart;
        int[] iArr = new int[1];
        if (f < 2.0f) {
            iArr[0] = 3;
        } else if (f < 25.0f) {
            iArr[0] = 2;
        } else if (f < 255.0f) {
            iArr[0] = 1;
        } else {
            iArr[0] = 0;
        }
        // The one-element array goes to parseFormat along with the explicit format, or the
        // "_format" setting when none is set, before its value is used for the precision.
        FixtureControl.parseFormat(this.format == null ? lookupSetting("_format") : this.format, iArr, null);
        return "%." + iArr[0] + "f";
    }

    @Override // app.model.FixtureControl
    public int getDataType() {
        return 16;
    }

    @Override // app.model.FixtureControl
    public int[] getIconResIds() {
        return new int[]{R.layout.ic_control_page};
    }

    @Override // app.model.FixtureControl
    public String getType() {
        return "slider";
    }

    @Override // app.model.FixtureControl
    public String getIdentifier() {
        return "control_slider";
    }

    @Override // app.model.FixtureControl
    public String getDisplayName() {
        return lookupName(super.getDisplayName(), 0);
    }

    @Override // app.model.FixtureControl
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("flags", this.flags);
            // minStep and maxStep are exported as min and max; rangeStart and rangeEnd are not
            // written here.
            json.put("min", this.minStep);
            json.put("max", this.maxStep);
        } catch (JSONException e) {
            DeviceLog.error("failed to export details for control " + this, e);
        }
        return json;
    }

    public SliderControl(JSONObject jSONObject) {
        super(jSONObject);
    }

    public SliderControl(VarIntDataInput sourceData) {
        super(sourceData);
    }
}
