/*
 * Temperature control that maps values in minKelvin..maxKelvin to raw bits and back, and stores
 * that range in JSON as min and max.
 */
package app.model;

import veldenia.ambi.R;


import app.log.DeviceLog;
import app.log.VarIntDataInput;
import org.json.JSONException;
import org.json.JSONObject;

public final class TemperatureControl extends FixtureControl
{
	public int minKelvin, maxKelvin;

	public TemperatureControl(JSONObject set)
	{
		super(set);
		minKelvin = set.optInt("min");
		maxKelvin = set.optInt("max");
	}

	public static int encodeTemperature(int val)
	{
		val = Math.min(16000, val);
		// Above 8950 each unit counts half before the result is divided by 50 and cut to 8 bits:
		// 6500 gives 130, 12950 gives 219, and anything at or above 16000 gives 250.
		int base = val - Math.max(0, val - 8950) / 2;
		return ((int)(Math.round((double)(base) / 50.0) & 0xFF));
	}

	@Override
	public final int getDataType()
	{
		return 3;
	}

	public final int toValue(long bits)
	{
		// A zero-width range always reads as minKelvin.
		if (maxKelvin == minKelvin) return minKelvin;
		return (int) ((double)(bits) / (double)getMask() * (double)(maxKelvin - minKelvin) + (double)(minKelvin));
	}

	public final void setValue(int value, Bits128 bits)
	{
		long l = 0L;
		if (maxKelvin != minKelvin)
		{
			if (value < minKelvin) value = minKelvin;
			else if (value > maxKelvin) value = maxKelvin;
			// The value is clamped first and then scaled with integer division: range 2700..6500,
			// mask 255 and value 4600 give 127, which toValue reads back as 4592.
			l = getMask() * (value - minKelvin) / (maxKelvin - minKelvin);
		}
		writeValue(l, bits);
	}

	@Override
	public final String getName()
	{
		String wrapped = "$control_temperature" + owner;
		String name = getSettings().resolveString(wrapped);
		// Falls back to the generic temperature name when no owner-specific string resolves.
		if (name == null || name == wrapped || name.startsWith("$control_temperature")) name = lookupName("control_temperature", R.string.control_temperature);
		return name;
	}

	public TemperatureControl(VarIntDataInput parent)
	{
		super(parent);
	}

	@Override
	public final String getIdentifier() {
		return "control_temperature";
	}

	@Override
	public final JSONObject toJson()
	{
		JSONObject export = super.toJson();
		try {
			export.put("min", minKelvin);
			export.put("max", maxKelvin);
		} catch (JSONException exception)
		{
			DeviceLog.error("failed export "+this, exception);
		}
		return export;
	}

	@Override
	public final String getType() {
		return "temperature";
	}

	@Override
	public final int[] getIconResIds() {
		return new int[] { R.layout.icon_control_temperature };
	}
}
