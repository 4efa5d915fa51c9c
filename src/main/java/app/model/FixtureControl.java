/*
 * Abstract base for one control of a fixture: a field of bitLength bits at bitOffset inside a
 * shared Bits128 block of control values. readValue and writeValue move the raw value, and
 * toRawValue and toFraction map it to and from a 0 to 1 fraction. Controls are built from a packet
 * or from JSON; the static fromJson picks the subclass by the "type" key and sets casa. Names,
 * units and formats are resolved through an attached Fixture. attachSettings binds that Fixture
 * and copies its unit and format; until then getSettings creates an empty Fixture on first use.
 * formatValue turns a value into text using the parsed format and the unit.
 */
package app.model;

import veldenia.ambi.R;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import app.log.DeviceLog;
import app.log.VarIntDataInput;
import text.StringFormat;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FixtureControl
{
    public final String name;      // optional unique name (used to reference this control)
    /**
     * getKey prefers this over name.
     */
    public String dataName;
    public int bitOffset;          // bit position in the control values
    public int bitLength;          // bit length in the control values
    public final int defaultValue; // default value
    public String unit;            // format: unitLabel{displayFormat}
    public String unitLabel;       // unit label
    public String format;          // value format
    /**
     * Raw flag word: bits 4 to 6 give owner and bits 9 to 11 the element function.
     */
    public int flags;
    public int owner;              // bits 4..6 of flags

    public Casa casa; // casa assigned by fromJson
    /**
     * Fixture whose settings resolve names, units and formats; attachSettings sets it, or
     * getSettings creates an empty one.
     */
    public Fixture settings;

    public FixtureControl(VarIntDataInput buf)
    {
        // Fields are read in the order name, bit length, default. If reading fails, whatever was
        // read stays and the rest keep null or zero.
        String name = null;
        int defaultValue = 0;
        try {
            name = buf.readString();
            this.bitLength = buf.readVarInt();
            // Lengths above 64 are clamped to 64, the width of the long that readValue returns.
            if (this.bitLength > 64) this.bitLength = 64;
            defaultValue = buf.readVarInt();
        } catch (IOException e) {
            DeviceLog.error("FixtureControl from packet failed", e);
        }
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public FixtureControl(JSONObject jo)
    {
        // A missing "name" or "dataname" leaves null; missing numbers read as zero.
        this.name = jo.optString("name", null);
        this.dataName = jo.optString("dataname", null);
        this.bitLength = jo.optInt("length");
        if (this.bitLength > 64) this.bitLength = 64;
        this.defaultValue = jo.optInt("default");

        // A missing "unit" passes an empty string, so unitLabel is empty rather than null.
        setUnit(jo.optString("unit"));

        this.flags = jo.optInt("flags");
        // Example: flags 0x35 gives owner 3.
        this.owner = (this.flags >> 4) & 7;
    }

    public final String lookupSetting(String suffix)
    {
        // Looks up the key plus the suffix, e.g. "control_ambientTemperature_unit" for an unnamed
        // ambient temperature control.
        String key = getKeyOrIdentifier().concat(suffix);
        String val = (getSettings().resolveString(key));
        // A result that is the same object as the key counts as no setting and gives null.
        return val != key ? val : null;
    }

    public final String lookupName(String usagePrefix, int groupNumber)
    {
        // Order of precedence: the fixture's resolution of usagePrefix if it differs and is not
        // empty, then an indexed string for a positive group number, then the casa string lookup,
        // and last usagePrefix itself.
        if (settings != null) {
            String res = settings.resolveString(usagePrefix);
            if (res != usagePrefix && UiUtils.isNotEmpty(res)) return res;
        }
        if (groupNumber > 0 && UiUtils.isNotEmpty(UiUtils.resolveIndexed(casa, groupNumber)))
            return UiUtils.resolveIndexed(casa, groupNumber);

        String idRes = UiUtils.lookupString(casa, usagePrefix, null);
        if (UiUtils.isNotEmpty(idRes)) return idRes;
        return usagePrefix;
    }

    public abstract String getIdentifier();

    public abstract String getType();

    public final long getMask()
    {
        // Example: bitLength 8 gives 255, and bitLength 0 gives 0.
        return (0x1L << bitLength) - 1L;
    }

    public final int toRawValue(float value)
    {
        // Values outside 0 to 1 are clamped first. Example: bitLength 8 and 0.5 give 127, since
        // 127.5 is truncated.
        return (int) (UiUtils.clamp01(value) * getMask());
    }

    public float toFraction(long value)
    {
        long mask = getMask();
        // A zero-length field yields 0 instead of dividing by zero.
        if (mask == 0) return 0f;
        return UiUtils.clamp01((float) value / mask);
    }

    public final long readValue(Bits128 controlValues)
    {
        if (controlValues == null) return 0;
        // A field with a negative offset, or one that runs past the block's size in bytes times
        // eight, reads as 0.
        if (bitOffset < 0 || bitOffset + bitLength > controlValues.size * 8) return 0;
        if (bitLength > 64) return 0;
        // A 64-bit field keeps all bits, since 1L << 64 would wrap to 1.
        long mask = (bitLength < 64) ? (1L << bitLength) - 1L : -1L;
        long[] w = controlValues.words;
        // Works on a copy of the first two words, so the shift leaves controlValues untouched,
        // then keeps the low bitLength bits of the first word.
        long[] tmp = {w[0], w[1]};
        Bits128.shiftRight(bitOffset, tmp);
        return tmp[0] & mask;
    }

    public final void writeValue(long value, Bits128 controlValues)
    {
        if (controlValues == null) return;
        controlValues.setBits(bitOffset, bitLength, value);
    }

    /** The raw value at a fraction of the range, as toRawValue gives it. */
    public final int valueAt(float fraction)
    {
        return toRawValue(fraction);
    }

    /**
     * Controls whose value a unit also keeps in its hueValues under the control key (data types
     * 7, 8, 10, 21 and 22, as Unit.setStateFromAir stores them).
     */
    public final boolean isPersistent()
    {
        int kind = getDataType() - 1;
        return kind == 6 || kind == 7 || kind == 9 || kind == 20 || kind == 21;
    }

    public String getName()
    {
        // Uses the identifier as the lookup prefix, with no group number.
        return lookupName(getIdentifier(), 0);
    }

    public String getLabel() { return ""; }

    /** A control with an element function (flag bits 9 to 11, as Fixture.getDimmerControls reads them). */
    public boolean isElement() { return ((flags >> 9) & 7) != 0; }

    public String getUnit()
    {
        String u = lookupSetting("_unit");
        if (u != null) return u;
        // Order: a "_unit" setting, then the unit label resolved through settings, else an empty
        // string.
        if (this.unitLabel != null) return getSettings().resolveString(this.unitLabel);
        return "";
    }

    public int getDataType()
    {
        return 2;
    }

    public int getChannel() { return -1; }

    public boolean isReadOnly()
    {
        // Only AmbientTemperatureControl instances report read-only, unless a subclass overrides
        // this.
        return this instanceof AmbientTemperatureControl;
    }

    public int getOwner()
    {
        return owner;
    }

    public final String getKeyOrIdentifier()
    {
        String nm = name;
        // A null or empty name falls back to the type identifier, which then serves as the base
        // for setting keys.
        if (nm == null || nm.isEmpty()) nm = getIdentifier();
        return nm;
    }

    public String getDisplayName()
    {
        String nm = name;
        // The display name falls back to the resolved name, not the raw identifier.
        if (nm == null || nm.isEmpty()) nm = getName();
        return nm;
    }

    public String getDescription() { return null; }

    public final String getKey()
    {
        String key = dataName;
        if (!UiUtils.isNotEmpty(key)) {
            key = name;
            if (!UiUtils.isNotEmpty(key)) {
                // The last resort builds a key from type and position, e.g.
                // "ambienttemperature:0:16#0" for offset 0, length 16, owner 0.
                key = String.format(Locale.US, "%s:%d:%d#%d", getType(), bitOffset, bitLength, getOwner());
            }
        }
        return key;
    }

    public final String getUniqueId()
    {
        // Example: "control_ambientTemperature0" for owner 0.
        return getIdentifier() + getOwner();
    }

    public void onReady() { }

    public int[] getIconResIds()
    {
        return new int[] { R.layout.icon_sensor_unknown };
    }

    public final boolean isSensorLike() {
        // True for data types 16 to 19.
        int ct = getDataType() - 1;
        switch (ct) {
            case 15:
            case 16:
            case 17:
            case 18:
                return true;
        }
        return false;
    }

    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("type", getType());
            if (this.name != null) json.put("name", this.name);
            if (this.dataName != null) json.put("dataname", this.dataName);
            json.put("length", this.bitLength);
            json.put("default", this.defaultValue);
            // readonly is exported from isReadOnly; on import, fromJson reads it only for unknown
            // types.
            json.put("readonly", isReadOnly());
            // The full unit string, format braces included, is exported so setUnit can split it
            // again on import.
            if (this.unit != null) json.put("unit", this.unit);
        } catch (JSONException e) {
            DeviceLog.error("failed to export control " + this, e);
        }
        return json;
    }

    public static FixtureControl fromJson(Casa casa, JSONObject jo)
    {
        // A missing "type" gives null, which matches no branch and ends in UnknownControl.
        String type = jo.optString("type", null);
        if ("dimmer".equals(type)) {
            FixtureControl c = new DimmerControl(jo); c.casa = casa; return c;
        } else if ("rgb".equals(type)) {
            FixtureControl c = new RgbControl(jo); c.casa = casa; return c;
        } else if ("xy".equals(type)) {
            FixtureControl c = new RgbControl2(jo); c.casa = casa; return c;
        } else if ("vertical".equals(type)) {
            FixtureControl c = new VerticalControl(jo); c.casa = casa; return c;
        } else if ("white".equals(type)) {
            FixtureControl c = new WhiteControl(jo); c.casa = casa; return c;
        } else if ("temperature".equals(type)) {
            FixtureControl c = new TemperatureControl(jo); c.casa = casa; return c;
        } else if ("colorsource".equals(type)) {
            FixtureControl c = new ColorSourceControl(jo); c.casa = casa; return c;
        } else if ("ambienttemperature".equals(type)) {
            FixtureControl c = new AmbientTemperatureControl(jo); c.casa = casa; return c;
        } else if ("battery".equals(type)) {
            FixtureControl s = new BatterySensor(jo); s.casa = casa; return s;
        } else if ("ballastfailure".equals(type)) {
            FixtureControl s = new BallastFailureSensor(jo); s.casa = casa; return s;
        } else if ("overheat".equals(type)) {
            FixtureControl c = new OverheatControl(jo); c.casa = casa; return c;
        } else if ("sensor".equals(type)) {
            SensorControl s = new SensorControl(jo);
            s.tag = jo.optInt("tag");
            s.min = jo.optInt("min");
            s.max = jo.optInt("max");
            s.ui = jo.optBoolean("ui");
            // "valueType" 0 maps to 1 and 1 maps to 2; any other index throws
            // ArrayIndexOutOfBoundsException.
            s.valueType = new int[]{1, 2}[jo.optInt("valueType", 0)];
            s.casa = casa;
            return s;
        } else if ("sensorgroup".equals(type)) {
            // sensorgroup and onoff share SwitchControl and differ by the second argument, 1 or 0;
            // button and pushbutton share ControlButton the same way.
            FixtureControl c = new SwitchControl(jo, 1);
            c.casa = casa; return c;
        } else if ("sensorgroupvalue".equals(type)) {
            FixtureControl c = new SensorGroupValue(jo); c.casa = casa; return c;
        } else if ("onoff".equals(type)) {
            FixtureControl c = new SwitchControl(jo, 0);
            c.casa = casa; return c;
        } else if ("button".equals(type)) {
            ControlButton c = new ControlButton(jo, 0);
            c.buttonLabel = jo.optString("buttonLabel", null);
            c.casa = casa; return c;
        } else if ("pushbutton".equals(type)) {
            ControlButton c = new ControlButton(jo, 1);
            c.buttonLabel = jo.optString("buttonLabel", null);
            c.casa = casa; return c;
        } else if ("whitecolorbalance".equals(type)) {
            WhiteColorBalanceControl c = new WhiteColorBalanceControl(jo); c.casa = casa; return c;
        } else if ("slider".equals(type)) {
            SliderControl c = new SliderControl(jo);
            c.minStep = jo.optInt("min");
            // "minf" and "maxf" win over the integer bounds, and the step becomes the truncated
            // float; e.g. minf 0.5 gives rangeStart 0.5 and minStep 0.
            if (jo.has("minf")) {
                c.minStep = (int) (c.rangeStart = (float) jo.optDouble("minf"));
            } else {
                c.rangeStart = c.minStep;
            }
            c.maxStep = jo.optInt("max");
            if (jo.has("maxf")) {
                c.maxStep = (int) (c.rangeEnd = (float) jo.optDouble("maxf"));
            } else {
                c.rangeEnd = c.maxStep;
            }
            c.casa = casa; return c;
        } else if ("lux".equals(type)) {
            LuxSensorControl c = new LuxSensorControl(jo);
            c.maxLux = jo.optInt("max", 0);
            // A missing or zero "max" defaults to 2000.
            if (c.maxLux == 0) c.maxLux = 2000;
            c.casa = casa; return c;
        } else if ("presence".equals(type)) {
            PresenceSensorControl c = new PresenceSensorControl(jo); c.casa = casa; return c;
        }
        // Unknown types are logged and kept as an UnknownControl rather than dropped; its readonly
        // flag defaults to false.
        DeviceLog.info("Unknown fixture control from json: type=" + type);
        UnknownControl unknown = new UnknownControl(jo);
        unknown.readonly = jo.optBoolean("readonly", false);
        unknown.casa = casa;
        return unknown;
    }

    public final void setUnit(String unit)
    {
        this.unit = unit;
        this.unitLabel = unit;
        // Splits at the first brace: "lux{.1}" gives unitLabel "lux" and format "{.1}". Without a
        // brace the label is the whole string and format keeps its previous value.
        int idx = (unit != null) ? unit.indexOf('{') : -1;
        if (idx != -1) {
            this.format = this.unit.substring(idx);
            this.unitLabel = this.unit.substring(0, idx);
        }
    }

    public final Fixture getSettings()
    {
        if (settings == null) {
            // Created lazily so lookups work before attachSettings, which later replaces it.
            settings = new Fixture(0, casa);
        }
        return settings;
    }

    /**
     * The control's place among its fixture's sorted controls, the index a trigger (onTrigger)
     * names it by; -1 when the fixture does not list it.
     */
    public final int getControlIndex()
    {
        return getSettings().getControlsSorted().indexOf(this);
    }

    // formats the value, according to the control settings
    public final String formatValue(double value, int decimals, String unit)
    {
        // One-element arrays act as out parameters for parseFormat, preset to the caller's
        // decimals and to no factor.
        int[] numFormat = { decimals };
        double[] factorFormat = { 0 };
        // An explicit format wins over the "_format" setting.
        String usedFormat = format != null ? format : lookupSetting("_format");
        if (parseFormat(usedFormat, numFormat, factorFormat)) {
            // A zero factor means none was given. Example: "{.2;*0.1}" with value 235 scales it to
            // 23.5, which prints as 23.50.
            if (factorFormat[0] != 0) {
                value *= factorFormat[0];
            }
        }

        String valueFormat = "%." + numFormat[0] + "f";
        // The separator before the unit is a space unless the unit is "%" or already starts with
        // whitespace.
        if (unit != null && !unit.isEmpty()) {
            return String.format(StringFormat.buildPattern(valueFormat,
                    !unit.equals("%") && !Character.isWhitespace(unit.charAt(0)) ? " " : "", "%s"), value, unit);
        }

        return String.format(valueFormat, value);
    }

    // matches formats like "{.2}" or "{.2;*0.1}"
    // 1 == group #1 contains new number of decimals
    // 2 == group #2 contains float scale factor
    public static final Pattern formatPattern = Pattern.compile("\\{(?:(?:\\.(\\d))|[;:,\\s]|(?:\\*([\\d\\.]+)))+(?:[;:,\\s].*)?\\}?");

    public static boolean parseFormat(String format, int[] digitsOut, double[] factorOut)
    {
        // find searches anywhere in the string, so text before the brace is allowed. A match with
        // neither group still returns true and leaves the outputs alone.
        if (!UiUtils.isNotEmpty(format)) return false;
        Matcher m = formatPattern.matcher(format);
        if (m.find()) {
            String digits = m.group(1);
            String factor = m.group(2);

            if (digits != null && digitsOut.length > 0)
                digitsOut[0] = Integer.parseInt(digits);

            if (factor != null && factorOut != null && factorOut.length > 0)
                factorOut[0] = Double.parseDouble(factor);

            return true;
        }
        return false;
    }

    public final void attachSettings(Fixture fixtureSettings)
    {
        this.settings = fixtureSettings;
        // Sensor controls also take the fixture's daylight control flag.
        if (this instanceof SensorControl) ((SensorControl) this).hasDaylightControl = fixtureSettings.hasDaylightControl;

        // Fixture keys are lower case and start with "$", e.g. "$control_ambienttemperature".
        String key = getKeyOrIdentifier().toLowerCase(Locale.US);
        if (!key.startsWith("$")) key = "$" + key;
        String unit = fixtureSettings.getStringFrom(key, "unit");
        // A unit from the fixture replaces the one from JSON. The format falls back to the
        // "_format" setting and stays unchanged if neither exists.
        if (unit != null) setUnit(unit);
        String fmt = fixtureSettings.getStringFrom(key, "format");
        if (fmt == null) fmt = lookupSetting("_format");
        if (fmt != null) format = fmt;
    }
}
