/*
 * Network configuration subtype adding nothing beyond the base JSON constructor.
 */
package app.model;

import org.json.JSONObject;

public final class FixtureSettings extends NetworkConfig {
    public FixtureSettings(JSONObject json) {
        super(json);
    }
}
