/*
 * Describes a read-only unit control, built from a binary stream or JSON, that reports fixed data
 * type 14 and the "sensor_groupvalue" identifier with type "sensorgroupvalue".
 */
package app.model;

import app.log.VarIntDataInput;

import org.json.JSONObject;

public final class SensorGroupValue extends FixtureControl {
    public SensorGroupValue(VarIntDataInput sourceData) {
        super(sourceData);
    }

    public SensorGroupValue(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public final int getDataType() {
        return 14;
    }

    @Override
    public final String getIdentifier() {
        return "sensor_groupvalue";
    }

    @Override
    public final String getType() {
        return "sensorgroupvalue";
    }

    @Override
    public final boolean isReadOnly() {
        return true;
    }
}
