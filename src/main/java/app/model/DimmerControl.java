/*
 * Dimmer fixture control. FixtureControl builds it from a binary stream or from JSON. It gives
 * fixed identifier and type strings, one icon, and a display name taken from the settings or a
 * default.
 */
package app.model;

import app.log.VarIntDataInput;
import org.json.JSONObject;

public final class DimmerControl extends FixtureControl {
    @Override
    public final String getName() {
        String key = "$control_dimmer" + this.owner;
        String text = getSettings().resolveString(key);
        // Uses the default when the lookup returns null, returns the same key object, or returns
        // text that still starts with the prefix.
        if (text == null || text == key || text.startsWith("$control_dimmer")) {
            return lookupName("control_dimmer", 2131820810);
        }
        return text;
    }

    @Override
    public final String getIdentifier() {
        return "control_dimmer";
    }

    @Override
    public final String getType() {
        return "dimmer";
    }

    public DimmerControl(VarIntDataInput data) {
        super(data);
    }

    public DimmerControl(JSONObject data) {
        super(data);
    }

    @Override
    public final int[] getIconResIds() {
        return new int[]{2131492931};
    }
}
