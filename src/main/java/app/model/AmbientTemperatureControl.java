/*
 * Describes a fixture's ambient temperature reading as a control. The base class treats it as
 * read-only, and data type 7 counts as persistent there. The unit falls back to degrees Celsius
 * when neither a unit setting nor a unit label supplies one.
 */
package app.model;

import app.log.VarIntDataInput;

import org.json.JSONObject;

public final class AmbientTemperatureControl extends FixtureControl
{
    public AmbientTemperatureControl(VarIntDataInput buf)
    {
        super(buf);
    }

    public AmbientTemperatureControl(JSONObject jo)
    {
        super(jo);
    }

    @Override
    public final String getType()
    {
        return "ambienttemperature";
    }

    @Override
    public final String getIdentifier()
    {
        return "control_ambientTemperature";
    }

    @Override
    public final int getDataType()
    {
        return 7;
    }

    @Override
    public final String getUnit()
    {
        String value = super.getUnit();
        if (value.isEmpty()) value = "\u00B0C";
        return value;
    }
}
