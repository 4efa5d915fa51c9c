/*
 * Read-only sensor control that turns raw bit values into numbers and formats them as text
 * according to its unit string. toValue either scales the raw bits across min..max or offsets them
 * by min. format chooses bit labels, percent, hex, bits, bytes, times or a plain number from
 * valueType and the unit. The tag serves as both channel and owner.
 */
package app.model;


import app.log.DeviceLog;
import java.util.Locale;

import veldenia.ambi.util.UiUtils;
import app.log.VarIntDataInput;
import types.ControlTypes;
import text.StringFormat;
import org.json.JSONException;
import org.json.JSONObject;

public final class SensorControl extends FixtureControl
{
	public int tag, min, max;
	public boolean ui, hasLength;
	public int valueType;
	/** Whether the fixture this control belongs to has daylight control; set by attachSettings. */
	public boolean hasDaylightControl;

	@Override
	public final int getChannel()
	{
		return tag;
	}

	@Override
	public final int getDataType()
	{
		return 15;
	}

	public final double toValue(long bits)
	{
		int min = this.min;
		if (valueType == 2)
		{
			// valueType 2 maps 0..mask onto min..max; any other type just adds min, so bits 5 with
			// min 10 give 15.
			return (double)(bits) / (double)getMask() * (double)(max - min) + min;
		}
		return min + bits;
	}

	public final String format(double value)
	{
		if (Double.isNaN(value)) return "-";
		int length = bitLength;
		String unit = getUnit();
		int max = this.max;
		if (valueType == 1)
		{
			long l = (long) value;
			// A unit such as "|A|B|C" gives one label per bit. With labels that resolve to
			// themselves, value 5 sets bits 0 and 2 and yields "A, C". A single label, or a first
			// label of "$", falls through to the other formats.
			if (unit != null && !unit.isEmpty() && unit.charAt(0) == '|')
			{
				String labelText = unit.substring(1);
				if (labelText.startsWith("$|")) labelText = getSettings().resolveString(labelText);
				String[] labels = labelText.split("\\|");
				if (labels.length > 1 && !labels[0].equals("$"))
				{
					StringBuilder buffer = new StringBuilder(20);
					for (int i = 0; i < length && i < labels.length; i++)
					{
						if ((1L << i & l) != 0L)
						{
							String value1 = getSettings().resolveString(labels[i]);
							if (!value1.isEmpty())
							{
								if (buffer.length() > 0) buffer.append(", ");
								buffer.append(value1);
							}
						}
					}
					return buffer.toString();
				}
			}
			if ("%%".equals(unit)) unit = "%";
			else if ("%".equals(unit))
			{
				// "%" rescales the value to a share of min..max when max exceeds min: min 0, max
				// 200 and value 50 give 25. That is printed with place[0] decimals, which is 1
				// unless the format spec changes it.
				if (max > this.min) value = (value - this.min) / (max - this.min) * 100;
				double value2 = value;
				int[] place = new int[] {1};
				String spec = this.format;
				if (spec == null) spec = lookupSetting("_format");
				parseFormat(spec, place, null);
				return String.format(Locale.US, StringFormat.appendPrecision(new StringBuilder("%."), place[0], "f%%"), value2);
			}
			// Bit length rounded up to whole bytes: 12 bits give 2, so hex prints four digits and
			// bytes prints two groups.
			length += 7;
			length /= 8;
			if ("hex".equals(unit)) return String.format(Locale.US, "0x%0"+(length << 1)+"X", l);
			if ("bits".equals(unit))
			{
				int i = 0;
				// The digit count is floor(log2(max)) + 1, so max 255 gives 8 digits.
				if (max >= 1) i = (int) Math.floor(StrictMath.log(max) / StrictMath.log(2));
				return StringFormat.concat("b`", UiUtils.formatBits(l, i + 1, ':'));
			}
			if ("bytes".equals(unit))
			{
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < length; i++)
				{
					if (i > 0) builder.append(':');
					// Lowest byte first: 0x1234 in 2 bytes prints "34:12".
					builder.append(String.format(Locale.US, "%02X", 0xFF & l));
					l >>= 8;
				}
				return builder.toString();
			}
			// The value counts minutes here, so 125 prints "2:05".
			if ("min".equals(unit) || "hhhh:min".equals(unit))
			{
				return String.format(Locale.US, "%d:%02d", (int) (l / 60L), (int) (l % 60L));
			}
			if (unit != null && unit.startsWith("hh"))
			{
				length = (int) l;
				// The value counts seconds here: 3725 gives "1:02:05" for hhhh:mm:ss, "1:02" for
				// hhhh:mm and "1.03" for hhhh.zz.
				int hours = length / 3600;
				if ("hhhh".equals(unit)) return hours+"";
				if ("hhhh:mm:ss".equals(unit) || "hhmmss".equals(unit))
					return String.format(Locale.US, "%d:%02d:%02d", hours, length / 60 % 60, length % 60);
				if ("hhhh:mm".equals(unit))
				{
					return String.format(Locale.US, "%d:%02d", hours, length / 60 % 60);
				}
				if ("hhhh.zz".equals(unit))
					return String.format(Locale.US, "%.2f", (float) (length) / 3600);
			}
			return formatValue(value, 0, unit);
		}
		// Other value types take their decimals from log10(mask / max), truncated: a mask of 1023
		// with max 100 gives 1.
		return formatValue(value, (int) Math.max(0, StrictMath.log10(Math.abs((double) getMask() / (double) max))), unit);
	}

	@Override
	public final int getOwner() {
		return tag;
	}

	public SensorControl(VarIntDataInput parent)
	{
		super(parent);
	}

	public SensorControl(JSONObject set)
	{
		super(set);
	}

	@Override
	public final String getIdentifier() {
		return "sensor_generic";
	}

	@Override
	public final JSONObject toJson()
	{
		JSONObject result = super.toJson();
		try {
			result.put("tag", tag);
			result.put("min", min);
			result.put("max", max);
			result.put("ui", ui);
			result.put("valueType", ControlTypes.encode(valueType));
			if (hasLength) result.put("length", 0);
		} catch (JSONException exception)
		{
			DeviceLog.error("failed to export details for control "+this, exception);
		}
		return result;
	}

	@Override
	public final String getType() {
		return "sensor";
	}

	@Override
	public final String getDisplayName() {
		return lookupName(super.getDisplayName(), 0);
	}

	@Override
	public final boolean isReadOnly() {
		return true;
	}
}
