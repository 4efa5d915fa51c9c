/*
 * Energy record. fromJson copies each of the three energyKeys found in the JSON into the
 * attributes as a double, after the base fields, and the class reports its own time and timestamp
 * key names.
 */
package app.model;

import org.json.JSONObject;

public final class EnergyNode extends BaseRecord {
    public static final String[] energyKeys = {"energy_total", "output_power", "output_power_p"};

    @Override
    public final String getTimeKey() {
        return "energy_time";
    }

    @Override
    public final String getTimestampKey() {
        return "energy_ts";
    }

    @Override
    public final void fromJson(JSONObject options) {
        super.fromJson(options);
        for (String energyKey : energyKeys) {
            if (options.has(energyKey)) {
                // Only keys present in the JSON are written; optDouble yields NaN when the value
                // is not numeric.
                putAttribute(options.optDouble(energyKey), energyKey);
            }
        }
    }

    public EnergyNode(String identifier) {
        super(identifier);
    }
}
