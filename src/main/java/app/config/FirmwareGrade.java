package app.config;

import org.json.JSONObject;

/**
 * A configuration read from a file of the app's assets (DisplayUtils.loadConfiguration): its
 * settings as the file gives them.
 */
public final class FirmwareGrade {
    public final JSONObject values;

    public FirmwareGrade(JSONObject values) {
        this.values = values;
    }
}
