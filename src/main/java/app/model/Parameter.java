/*
 * Describes one device parameter loaded from a JSON definition, and converts its value between
 * display text and the raw bytes a device uses. fromJson fills the fields and asks the owning
 * Fixture for localized format, units and style; toJson writes the fields back. encode and decode
 * switch on the value type ordinal, and clampValue, withUnit and formatNumber shape the text
 * within the bounds held in minValue and maxValue. getDisplayText and bindLabel show a Unit's
 * current value, taken from its matching ChangeEvent or else the default, and onEdit opens a
 * picker page or an input dialog to change it.
 */
package app.model;

import model.Network2;


import veldenia.ambi.pages.UI;
import android.view.View;
import android.widget.TextView;

import app.device.CompositeController;
import app.log.DeviceLog;
import app.ui.dialog.ShapedDialogBuilder;
import veldenia.ambi.R;
import veldenia.ambi.pages.AddressFormat;
import veldenia.ambi.pages.BaseScreenFragment;
import veldenia.ambi.pages.BaseUnitPage;
import veldenia.ambi.pages.CellListFragment;
import veldenia.ambi.pages.ItemSelectPage;
import veldenia.ambi.pages.RadioOptionPage;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import java.util.function.Consumer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import text.StringFormat;

public final class Parameter {
    /**
     * Fixture that resolves localized strings for this parameter. It may be null, in which case
     * names and units are used raw.
     */
    public final Fixture owner;
    /**
     * Identifier matched against ChangeEvent.tag to find a unit's current value, and also used to
     * build the "parameter_" lookup key.
     */
    public int tag;
    /**
     * Width of the value in bits. byteLength() rounds it up to whole bytes, and maxRawValue()
     * gives the largest raw value it holds.
     */
    public int length;
    /** Parameter name, a plain string or a localization key with the $ prefix. */
    public String name;
    /** Raw unit string, possibly followed by a number format part that starts with '{'. */
    public String unit;
    /** Raw format string, or null if no format is specified. */
    public String format;
    /**
     * Default value text, used when the unit has no ChangeEvent with this tag.
     */
    public String value;
    /**
     * Lower bound as text, in decimal or 0x-prefixed hex. Empty means 0 for the numeric types, and
     * integer bounds may be given in either order.
     */
    public String minValue;
    /**
     * Upper bound as text. Empty means maxRawValue().
     */
    public String maxValue;
    /**
     * Style flags, tested by substring through hasStyle, such as "hidden-value".
     */
    public String style;
    /**
     * Read from and written to JSON as its ordinal. The switches in encode, decode and clampValue
     * branch on that ordinal.
     */
    public ParameterValueType valueType = ParameterValueType.ParameterValueTypeInteger;
    /**
     * Read skips clamping and editing, and WriteLong makes isWriteOnly true.
     */
    public ParameterDirection direction = ParameterDirection.ParameterDirectionWrite;
    /**
     * Holds ParameterOption entries. When it is non-empty, the options replace free text entry in
     * onEdit and supply labels in getDisplayText.
     */
    public ArrayList options;
    /** The unit type (e.g. "hhhh", "hex"), stored without the number format part that starts with '{'.
     * It may be null if no type is specified. */
    public String units;

    /**
     * Starts with an empty option list so callers can iterate without a null check. The string
     * fields stay null until fromJson fills them.
     */
    public Parameter(Fixture owner) {
        this.owner = owner;
        this.options = new ArrayList();
    }

    /**
     * Never returns null: a null dict gives a Parameter holding only its owner and the default
     * types. Missing string keys become empty strings, and valueType and direction are read as
     * enum ordinals with 0 as the default.
     */
    public static Parameter fromJson(JSONObject dict, Fixture owner) {
        Parameter parameter = new Parameter(owner);
        if (dict == null) {
            return parameter;
        }
        parameter.tag = dict.optInt("tag");
        parameter.valueType = ParameterValueType.values()[dict.optInt("valueType", 0)];
        parameter.direction = ParameterDirection.values()[dict.optInt("direction", 0)];
        parameter.length = dict.optInt("length");

        String name = dict.optString("name", null);
        byte[] bytes = UiUtils.SHARED_BYTES;
        if (name == null) {
            name = "";
        }
        parameter.name = name;
        String unit = dict.optString("unit", null);
        if (unit == null) {
            unit = "";
        }
        parameter.unit = unit;
        // format and units are each filled by the first source that yields one: the owner's entry
        // under the localization key, then its entry under the "parameter_" key for this tag, then
        // the unit string itself.
        parameter.units = null;
        String key = parameter.localizationKey();
        if (owner != null && key != null) {
            if (parameter.format == null) {
                parameter.format = owner.getStringFrom(key, "format");
            }
            parameter.units = owner.getStringFrom(key, "units");
        }
        Locale locale = Locale.US;
        // Fallback key built by AddressFormat.withNumber from "parameter_" and the tag. It is used
        // only to fill what the name-based lookup left null.
        String concat = AddressFormat.withNumber("parameter_", parameter.tag);
        if (owner != null) {
            if (parameter.format == null) {
                parameter.format = owner.getStringFrom(concat, "format");
            }
            if (parameter.units == null) {
                parameter.units = owner.getStringFrom(concat, "units");
            }
        }
        // Everything from '{' on is the number format, the part before it the unit
        int indexOf = parameter.unit.indexOf(123);
        // Example: unit "mA{x}" gives format "{x}" and units "mA" when neither was found earlier.
        // Without a '{', the whole unit string becomes units.
        if (indexOf != -1) {
            if (parameter.format == null) {
                parameter.format = parameter.unit.substring(indexOf);
            }
            if (parameter.units == null) {
                parameter.units = parameter.unit.substring(0, indexOf);
            }
        } else if (parameter.units == null) {
            parameter.units = parameter.unit;
        }
        String min = dict.optString("minValue", null);
        if (min == null) {
            min = "";
        }
        parameter.minValue = min;
        String max = dict.optString("maxValue", null);
        if (max == null) {
            max = "";
        }
        parameter.maxValue = max;
        String value = dict.optString("value", null);
        if (value == null) {
            value = "";
        }
        parameter.value = value;
        String style = dict.optString("style", null);
        if (style == null) {
            style = "";
        }
        parameter.style = style;
        // An empty style in the JSON is replaced by the owner's "style" entry for the localization
        // key.
        if (style.isEmpty() && owner != null) {
            parameter.style = owner.getStringFrom(parameter.localizationKey(), "style");
        }
        // Entries that are not JSON objects are skipped, so the option count can be lower than the
        // array length.
        JSONArray optionArray = dict.optJSONArray("options");
        ArrayList optionList = new ArrayList();
        if (optionArray != null) {
            int length = optionArray.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject optionObject = optionArray.optJSONObject(i);
                    if (optionObject != null) {
                        ParameterOption parameterOption = new ParameterOption(owner);
                        // Each option links back to its parameter. Its data keeps the raw JSON
                        // value, which may be null or any JSON type.
                        parameterOption.parameter = parameter;
                        String optionValue = optionObject.optString("value", null);
                        byte[] optionBytes = UiUtils.SHARED_BYTES;
                        if (optionValue == null) {
                            optionValue = "";
                        }
                        parameterOption.value = optionValue;
                        String label = optionObject.optString("label", null);
                        if (label == null) {
                            label = "";
                        }
                        parameterOption.label = label;
                        String description = optionObject.optString("description", null);
                        parameterOption.description = description != null ? description : "";
                        parameterOption.data = optionObject.opt("data");
                        optionList.add(parameterOption);
                    }
                }
            }
        }
        // Replaces the empty list set by the constructor, even when the JSON had no options.
        parameter.options = optionList;
        return parameter;
    }

    /**
     * Returns d for null, empty or unparsable text. A 0x or 0X prefix is read as a hex integer
     * through parseLongOrHex, with d truncated to long as its fallback: "0x1F" gives 31.0 and
     * "2.5" gives 2.5.
     */
    public static double parseDoubleOrHex(String str, double d) {
        try {
            if (str != null && !str.isEmpty()) {
                return (str.startsWith("0x") || str.startsWith("0X")) ? parseLongOrHex(str, (long) d) : Double.parseDouble(str);
            }
            return d;
        } catch (NumberFormatException e) {
            return d;
        }
    }

    /**
     * Rounds the bit length up to whole bytes: 12 bits give 2, 8 give 1, and 0 gives 0.
     */
    public final int byteLength() {
        return (this.length + 7) / 8;
    }

    /**
     * Turns display text into the bytes sent for this parameter, chosen by value type ordinal. An
     * unknown ordinal, or null text for the string and dotted types, gives an empty array.
     */
    public final byte[] encode(String str) {
        byte[] empty = new byte[0];
        switch (this.valueType.ordinal()) {
            case 0: {
                // The bounds may be swapped, so they are ordered first. Unparsable text falls back
                // to the minimum; the value is then clamped and stored as its offset from the
                // minimum. Example: min "10", max "20" and text "25" give 20 - 10 = 10.
                long low = parseLongOrHex(this.minValue, 0L);
                long high = parseLongOrHex(this.maxValue, maxRawValue());
                long min = Math.min(low, high);
                long max = Math.max(low, high);
                long raw = Math.min(Math.max(min, parseLongOrHex(str, min)), max) - min;
                return new Bits128(byteLength(), raw).toBytes();
            }
            case 1: {
                // Maps the value from [min, max] onto the full raw range
                double range = maxRawValue();
                double parsed = parseDoubleOrHex(str, 0.0d);
                double low = parseDoubleOrHex(this.minValue, 0.0d);
                double high = parseDoubleOrHex(this.maxValue, range);
                // Example with length 8, min "0", max "100" and text "50": range is 255, and raw =
                // 50 * 255 / 100 = 127.5, truncated to 127.
                long raw = (long) ((Math.min(Math.max(low, parsed), high) - Math.min(low, high)) * range / Math.abs(high - low));
                return new Bits128(byteLength(), raw).toBytes();
            }
            case 2:
                // Hex text is turned into bytes by UiUtils.hexToBytes, and a null result becomes
                // the empty array.
                byte[] data = UiUtils.hexToBytes(str);
                return data != null ? data : empty;
            case 3:
                // At most 30 characters are kept. Each char is cast to byte, which keeps only its
                // low 8 bits.
                if (str != null) {
                    byte[] chars = new byte[Math.min(30, str.length())];
                    for (int i = 0; i < chars.length; i++) {
                        chars[i] = (byte) str.charAt(i);
                    }
                    return chars;
                }
                return empty;
            case 4:
                if (str != null) {
                    String[] split = str.split("\\.");
                    byte[] parts = new byte[Math.min(30, split.length)];
                    for (int i = 0; i < parts.length; i++) {
                        parts[(parts.length - 1) - i] = (byte) Integer.parseInt(split[i]);
                    }
                    return parts;
                }
                return empty;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // These types write their number through Bits128 with a size of 1, whatever the
                // parameter's own length is.
                return new Bits128(1, parseLongOrHex(str, 0L)).toBytes();
            default:
                return empty;
        }
    }

    /**
     * Inverse of encode: builds the text shown for raw bytes. For the integer type, the resolved
     * units choose the notation.
     */
    public final String decode(byte[] bArr) {
        Bits128 bits128 = new Bits128(bArr);
        switch (this.valueType.ordinal()) {
            case 0: {
                // The stored value is an offset, so the lower of the two bounds is added back.
                long min = Math.min(parseLongOrHex(this.minValue, 0L), parseLongOrHex(this.maxValue, maxRawValue()));
                long raw = bits128.toLong() + min;
                Fixture fixture = this.owner;
                // units may be a localization key, so it is resolved through the owner before the
                // comparisons.
                String resolveString = fixture != null ? fixture.resolveString(this.units) : this.units;
                if ("hex".equals(resolveString)) {
                    Locale locale = Locale.US;
                    // Zero-padded to two hex digits per byte: length 16 and raw 255 give "0x00FF".
                    return String.format(locale, "0x%0" + (byteLength() << 1) + "X", Long.valueOf(raw));
                }
                if ("bits".equals(resolveString)) {
                    // Shows the hex value followed by the bit string of the stored offset, length
                    // bits long.
                    return String.format(Locale.US, StringFormat.appendInt(new StringBuilder("0x%0"), byteLength() << 1, "X | b`%s"),
                            Long.valueOf(raw), UiUtils.toBitString(bits128.toLong(), this.length, '\0'));
                }
                // Version notations read bytes of raw from the low end: raw 0x0201 gives "1.2" for
                // vX.Y. vX.x splits the low byte into nibbles (0x23 gives "2.3"), and vX.2 splits
                // it into its top six and bottom two bits (13 gives "3.1"). Other vX. units fall
                // through to the later checks.
                if (resolveString != null && resolveString.startsWith("vX.")) {
                    int first = (int) (raw & 0xffL);
                    int second = (int) (raw >> 8 & 0xffL);
                    int third = (int) (0xffL & raw >> 16);
                    if ("vX.Y".equals(resolveString)) {
                        Locale locale = Locale.US;
                        return first + "." + second;
                    }
                    if ("vX.Y.Z".equals(resolveString)) {
                        Locale locale = Locale.US;
                        return first + "." + second + "." + third;
                    }
                    if ("vX.x".equals(resolveString)) {
                        Locale locale = Locale.US;
                        return ((first >> 4) & 15) + "." + (first & 15);
                    }
                    if ("vX.2".equals(resolveString)) {
                        Locale locale = Locale.US;
                        return ((first >> 2) & 63) + "." + (first & 3);
                    }
                }
                if (resolveString != null && resolveString.startsWith("hh")) {
                    if ("hhhh:min".equals(resolveString)) {
                        // hhhh:min treats raw as minutes: 125 gives "2:05".
                        int totalMinutes = (int) raw;
                        Locale locale = Locale.US;
                        return String.format(locale, "%d:%02d", Integer.valueOf(totalMinutes / 60), Integer.valueOf(totalMinutes % 60));
                    }
                    // The other hh units treat raw as seconds. Example: 3725 gives "1:02:05" for
                    // hhhh:mm:ss and hhmmss, "1:02" for hhhh:mm and "1" for hhhh, while 5400 gives
                    // "1.50" for hhhh.zz. Unmatched hh units fall through.
                    int seconds = (int) raw;
                    int hours = seconds / 3600;
                    if ("hhhh".equals(resolveString)) {
                        Locale locale = Locale.US;
                        return "" + hours;
                    } else if ("hhhh:mm:ss".equals(resolveString)) {
                        return String.format(Locale.US, "%d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf((seconds / 60) % 60), Integer.valueOf(seconds % 60));
                    } else if ("hhmmss".equals(resolveString)) {
                        return String.format(Locale.US, "%d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf((seconds / 60) % 60), Integer.valueOf(seconds % 60));
                    } else if ("hhhh:mm".equals(resolveString)) {
                        return String.format(Locale.US, "%d:%02d", Integer.valueOf(hours), Integer.valueOf((seconds / 60) % 60));
                    } else if ("hhhh.zz".equals(resolveString)) {
                        return String.format(Locale.US, "%.2f", Float.valueOf(seconds / 3600.0f));
                    }
                }
                // Lists every input byte, not just byteLength() of them, as uppercase hex joined
                // by colons: bytes 0x0A and 0xFF give "0A:FF".
                if ("bytes".equals(resolveString)) {
                    StringBuilder sb = new StringBuilder();
                    int i = 0;
                    while (i < bArr.length) {
                        int b = bArr[i] & 255;
                        if (i > 0) {
                            sb.append(':');
                        }
                        sb.append(String.format(Locale.US, "%02X", Integer.valueOf(b)));
                        i++;
                    }
                    return sb.toString();
                }
                // With a non-negative minimum, raw goes through UiUtils.toUnsignedString before
                // formatting. Otherwise the signed long is formatted. Both paths use formatNumber.
                if (min >= 0) {
                    return formatNumber(Double.parseDouble(UiUtils.toUnsignedString(raw)));
                }
                return formatNumber(raw);
            }
            case 1: {
                long raw = bits128.toLong();
                double low = parseDoubleOrHex(this.minValue, 0.0d);
                double high = parseDoubleOrHex(this.maxValue, maxRawValue());
                double min = Math.min(low, high);
                // Inverse of the scaling in encode. With length 8, min 0 and max 100, raw 127
                // gives 100 * 127 / 255 = 49.80..., printed with six decimals as "49.803922".
                double scaled = Math.abs(high - low) * raw / maxRawValue() + min;
                Locale locale = Locale.US;
                return String.format(locale, "%f", Double.valueOf(scaled));
            }
            case 2:
                return bits128.toHexString();
            case 3: {
                StringBuilder sb = new StringBuilder(30);
                // Each of the first byteLength() bytes becomes one char.
                for (int i = 0; i < byteLength(); i++) {
                    sb.append((char) bits128.getByte(i));
                }
                return sb.toString();
            }
            case 4: {
                StringBuilder sb = new StringBuilder(30);
                // Reads bytes from the highest index down, which undoes the reversal done in
                // encode.
                for (int i = 0; i < byteLength(); i++) {
                    if (i > 0) {
                        sb.append('.');
                    }
                    Locale locale = Locale.US;
                    sb.append(bits128.getByte((byteLength() - 1) - i));
                }
                return sb.toString();
            }
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
                Locale locale = Locale.US;
                // Reference types print the plain number.
                return "" + bits128.toLong();
            }
            default:
                return "";
        }
    }

    /**
     * Writes the fields back under the keys fromJson reads, with nulls as empty strings. format
     * and units are not written, because fromJson derives them again from unit and the owner. On a
     * JSONException the error is logged and the object built so far is returned.
     */
    public final JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            // org.json's put returns the same object, so put and jSONObject are one instance.
            JSONObject put = jSONObject.put("tag", this.tag);
            put.put("valueType", this.valueType.ordinal());
            put.put("direction", this.direction.ordinal());
            put.put("length", this.length);
            String name = this.name;
            byte[] bytes = UiUtils.SHARED_BYTES;
            if (name == null) {
                name = "";
            }
            put.put("name", name);
            String unit = this.unit;
            if (unit == null) {
                unit = "";
            }
            put.put("unit", unit);
            String minValue = this.minValue;
            if (minValue == null) {
                minValue = "";
            }
            put.put("minValue", minValue);
            String maxValue = this.maxValue;
            if (maxValue == null) {
                maxValue = "";
            }
            put.put("maxValue", maxValue);
            String value = this.value;
            if (value == null) {
                value = "";
            }
            put.put("value", value);
            String style = this.style;
            if (style == null) {
                style = "";
            }
            put.put("style", style);
            put.put("options", ParameterOption.toJsonArray(this.options));
        } catch (JSONException e) {
            DeviceLog.error(this + "export failed " + e, e);
        }
        return jSONObject;
    }

    /**
     * FixtureControl.parseFormat fills a decimal count and a factor from the format string. The
     * factor is applied only if parsing succeeds and the factor is nonzero. Example: 2 decimals
     * and factor 0.1 turn 123 into "12.30".
     */
    public final String formatNumber(double d) {
        int[] decimals = {0};
        double[] factor = {1.0d};
        if (FixtureControl.parseFormat(this.format, decimals, factor) && factor[0] != 0.0d) {
            d *= factor[0];
        }
        Locale locale = Locale.US;
        return String.format(locale, "%." + decimals[0] + "f", Double.valueOf(d));
    }

    /**
     * Builds the label text for this parameter on a unit. The unit's first ChangeEvent with this
     * tag supplies the value, or else the default is used. The value is clamped, then replaced by
     * a matching option label, or, for ordinals 5 to 9, by the referenced item's name or a prompt,
     * and finally passed through withUnit.
     */
    public final String getDisplayText(Casa casa, Unit unit) {
        ChangeEvent changeEvent;
        int i = this.tag;
        Iterator it = unit.parameters.iterator();
        while (true) {
            if (it.hasNext()) {
                changeEvent = (ChangeEvent) it.next();
                if (changeEvent.tag == i) {
                    break;
                }
            } else {
                changeEvent = null;
                break;
            }
        }
        String clampValue = clampValue(changeEvent != null ? changeEvent.value : this.value);
        boolean hasStyle = hasStyle("hidden-value");
        if (this.options.size() > 0) {
            ParameterOption match = null;
            for (ParameterOption parameterOption : (ArrayList<ParameterOption>) this.options) {
                String optionValue = parameterOption.value;
                byte[] bytes = UiUtils.SHARED_BYTES;
                // Options match by exact string equality with the clamped value, so "05" does not
                // match an option valued "5". A match is returned before hidden-value or withUnit
                // are applied.
                if (Objects.equals(optionValue, clampValue)) {
                    match = parameterOption;
                    break;
                }
            }
            if (match != null) {
                return match.getLabel();
            }
        }
        // The value, read as a decimal int, selects the scene, group or unit below.
        int index = UiUtils.parseInt(clampValue, 10);
        Network2 network2 = unit.context;
        switch (this.valueType.ordinal()) {
            case 5:
            case 9: {
                // A positive index naming an existing scene shows that scene's name. Otherwise the
                // prompt comes from unit.mode under the localization key plus "_scene_prompt"
                // ("$parameter_scene_prompt" for plain names), falling back to the any_scene
                // resource.
                Scene scene = index > 0 ? network2.findScene(index) : null;
                if (scene != null) {
                    clampValue = scene.name;
                    break;
                }
                String key = StringFormat.appendText(new StringBuilder(), localizationKey() != null ? localizationKey() : "$parameter", "_scene_prompt");
                clampValue = unit.mode.resolveStringOrNull(key);
                if (clampValue == null) {
                    clampValue = UiUtils.getString(casa, R.string.any_scene);
                }
                break;
            }
            case 6: {
                // Same lookup as for scenes, using "_group_prompt" and any_group.
                Cell group = index > 0 ? network2.findGroupById(index) : null;
                if (group != null) {
                    clampValue = group.name;
                    break;
                }
                String key = StringFormat.appendText(new StringBuilder(), localizationKey() != null ? localizationKey() : "$parameter", "_group_prompt");
                clampValue = unit.mode.resolveStringOrNull(key);
                if (clampValue == null) {
                    clampValue = UiUtils.getString(casa, R.string.any_group);
                }
                break;
            }
            case 7:
            case 8: {
                // Any positive index is looked up and its name is shown. Zero or less gives the
                // "_unit_prompt" text, or any_unit.
                if (index > 0) {
                    clampValue = network2.findUnitById(index).name();
                    break;
                }
                String key = StringFormat.appendText(new StringBuilder(), localizationKey() != null ? localizationKey() : "$parameter", "_unit_prompt");
                clampValue = unit.mode.resolveStringOrNull(key);
                if (clampValue == null) {
                    clampValue = UiUtils.getString(casa, R.string.any_unit);
                }
                break;
            }
            default:
                break;
        }
        // When "hidden-value" is set, only the unit text remains, because withUnit still receives
        // an empty string.
        return withUnit(hasStyle ? "" : clampValue);
    }

    /**
     * Largest raw value that fits in length bits: length 8 gives 255, and length 1 gives 1.
     */
    public final long maxRawValue() {
        return (1L << this.length) - 1L;
    }

    /**
     * Read parameters open nothing and are passed to the network's controller when one exists.
     * Otherwise the current value, taken as in getDisplayText, sets the preselection in a scene,
     * group or unit picker or an option list. Any other parameter gets a text input dialog. Each
     * editor gets a listener holding this parameter, the unit and callback.
     */
    public final void onEdit(Casa casa, BaseScreenFragment baseScreenFragment, Unit unit, Consumer callback) {
        Network2 network2 = unit.context;
        if (this.direction == ParameterDirection.ParameterDirectionRead) {
            CompositeController compositeController = network2.controller;
            if (compositeController != null) {
                compositeController.onMessage(this, unit);
            }
            return;
        }
        ChangeEvent changeEvent;
        int i = this.tag;
        Iterator it = unit.parameters.iterator();
        while (true) {
            if (it.hasNext()) {
                changeEvent = (ChangeEvent) it.next();
                if (changeEvent.tag == i) {
                    break;
                }
            } else {
                changeEvent = null;
                break;
            }
        }
        String clampValue = clampValue(changeEvent != null ? changeEvent.value : this.value);
        if (this.valueType == ParameterValueType.ParameterValueTypeScene) {
            // Scene picker: the current scene, if it exists, is the only preselected entry, with
            // OptionSelector variant 0 as the listener.
            ItemSelectPage itemSelectPage = (ItemSelectPage) UI.openPage(casa, "SceneSelectPage", ItemSelectPage.class, true, true, baseScreenFragment, null, null);
            ArrayList arrayList = new ArrayList();
            Scene findSceneByIndex = network2.findScene(UiUtils.parseInt(clampValue, 10));
            if (findSceneByIndex != null) {
                arrayList.add(findSceneByIndex);
            }
            itemSelectPage.setItems(network2.isDemoOrExtended(true), arrayList, 7, new OptionSelector(this, unit, callback, 0));
            return;
        }
        if (this.valueType == ParameterValueType.ParameterValueTypeGroup) {
            ItemSelectPage itemSelectPage2 = (ItemSelectPage) UI.openPage(casa, "GroupSelectPage", ItemSelectPage.class, true, true, baseScreenFragment, null, null);
            ArrayList arrayList2 = new ArrayList();
            Cell findGroupById = network2.findGroupById(UiUtils.parseInt(clampValue, 10));
            if (findGroupById != null) {
                arrayList2.add(findGroupById);
            }
            List groupList = network2.grid.groups();
            // Group picker: lists the grid's groups, with OptionSelector variant 1 as the
            // listener.
            itemSelectPage2.setItems((ArrayList) groupList, arrayList2, 7, new OptionSelector(this, unit, callback, 1));
            return;
        }
        if (this.valueType == ParameterValueType.ParameterValueTypeUnit) {
            int index = UiUtils.parseInt(clampValue, 10);
            // Unit picker: a CellListFragment is set up with a single-element selection, which
            // holds null when the index is not positive. It is marked for refresh before being
            // shown.
            BaseUnitPage unitPage = (CellListFragment) BaseScreenFragment.initFragment(casa, CellListFragment.class.getName(), baseScreenFragment, null, null, false);
            Object selected = index > 0 ? network2.findUnitById(index) : null;
            MultiStateListener multiStateListener = new MultiStateListener(this, unit, callback);
            unitPage.setup(network2, null, 2, Collections.singletonList(selected), multiStateListener, null);
            unitPage.pendingRefresh = true;
            UI.showPage(casa, unitPage, CellListFragment.class.getName(), true, true);
            return;
        }
        // Parameters with options show a radio list. The option whose value equals the current
        // text is preselected, or none is.
        ArrayList optionList = this.options;
        if (optionList != null && !optionList.isEmpty()) {
            RadioOptionPage radioOptionPage = (RadioOptionPage) UI.openPage(casa, "OptionSelectPage", RadioOptionPage.class, true, true, baseScreenFragment, null, null);
            ParameterOption selected = null;
            for (ParameterOption parameterOption : (ArrayList<ParameterOption>) this.options) {
                String optionValue = parameterOption.value;
                byte[] bytes = UiUtils.SHARED_BYTES;
                if (Objects.equals(optionValue, clampValue)) {
                    selected = parameterOption;
                    break;
                }
            }
            radioOptionPage.initOptions(this, selected, new OptionSelector(this, unit, callback, 2));
            return;
        }
        // Free input: string parameters get one input type and all others get another. The field
        // starts with the clamped current value.
        View view = casa.getLayoutInflater().inflate(R.layout.adj, null);
        TextInputEditText textInputEditText = (TextInputEditText) view.findViewById(R.id.fld_adjust_input);
        if (this.valueType == ParameterValueType.ParameterValueTypeString) {
            textInputEditText.setInputType(524289);
        } else {
            textInputEditText.setInputType(536578);
        }
        textInputEditText.setText(clampValue);
        // Title lookup order: the parameter's own "_editor_title" key, then
        // "$parameter_editor_title", then the parameter_editor_title resource with the localized
        // name. The templates may contain {name} and {value}.
        String key = localizationKey();
        String titleTemplate;
        String messageTemplate;
        if (key != null) {
            titleTemplate = unit.getLocalizedString(key.concat("_editor_title"));
            messageTemplate = unit.getLocalizedString(key.concat("_editor_message"));
        } else {
            messageTemplate = null;
            titleTemplate = null;
        }
        if (titleTemplate == null) {
            titleTemplate = unit.getLocalizedString("$parameter_editor_title");
        }
        // Value with its unit, computed at most once and shared by the title and the message.
        String shownValue = null;
        String title;
        if (titleTemplate == null) {
            title = UiUtils.formatString(casa, R.string.parameter_editor_title, localizedName());
        } else {
            shownValue = withUnit(clampValue);
            title = titleTemplate.replace("{name}", localizedName()).replace("{value}", shownValue);
        }
        // The message follows the same order with "_editor_message" and fills {min}, {max} and
        // {value}. The resource fallback receives min and max and has the unit appended to the
        // whole message.
        if (messageTemplate == null) {
            messageTemplate = unit.getLocalizedString("$parameter_editor_message");
        }
        String message;
        if (messageTemplate == null) {
            message = withUnit(UiUtils.formatString(casa, R.string.parameter_editor_message, this.minValue, this.maxValue));
        } else {
            if (shownValue == null) {
                shownValue = withUnit(clampValue);
            }
            message = messageTemplate.replace("{min}", this.minValue).replace("{max}", this.maxValue).replace("{value}", shownValue);
        }
        // OK hands the field to InputDialogListener, while Cancel has no listener. The dialog is
        // shown under the tag "changeParameterValue".
        ShapedDialogBuilder builder = UiUtils.createDialog(casa, -1, title, -1, message, R.string.ok, new InputDialogListener(this, textInputEditText, unit, callback), R.string.cancel, null);
        builder.setView(view);
        UiUtils.showDialog(casa, "changeParameterValue", builder, true);
    }

    /**
     * Substring test, so "hidden" also matches a style containing "hidden-value". Returns false
     * when style is null.
     */
    public final boolean hasStyle(String str) {
        String style = this.style;
        return style != null && style.contains(str);
    }

    /**
     * True for the WriteLong direction, or for a Write string parameter whose maxRawValue() is at
     * most 1, as with length 0 or 1.
     */
    public final boolean isWriteOnly() {
        if (this.direction == ParameterDirection.ParameterDirectionWriteLong) {
            return true;
        }
        return this.direction == ParameterDirection.ParameterDirectionWrite && this.valueType == ParameterValueType.ParameterValueTypeString && maxRawValue() <= 1;
    }

    /**
     * Without a TextView, it finds the child of view tagged with this Parameter and that child's
     * txt_cell_label, then calls itself once with that label. A missing view at any step ends the
     * call silently. A null display text is shown as empty.
     */
    public final void bindLabel(Casa casa, View view, TextView textView, Unit unit) {
        if (textView == null) {
            if (view == null) {
                return;
            }
            View cellView = view.findViewWithTag(this);
            if (cellView == null) {
                return;
            }
            TextView labelView = (TextView) cellView.findViewById(R.id.txt_cell_label);
            if (labelView == null) {
                return;
            }
            bindLabel(casa, view, labelView, unit);
            return;
        }
        String displayText = getDisplayText(casa, unit);
        if (displayText == null) {
            displayText = "";
        }
        textView.setText(displayText);
    }

    /**
     * Replaces an out-of-range value with the unchanged bound string. Read parameters, non-numeric
     * types and in-range values come back as given.
     */
    public final String clampValue(String str) {
        if (this.direction == ParameterDirection.ParameterDirectionRead) {
            return str;
        }
        int ordinal = this.valueType.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                // The float case does not reorder the bounds: text below minValue returns
                // minValue, and text above maxValue returns maxValue. Unparsable text counts as 0.
                double range = maxRawValue();
                double parsed = parseDoubleOrHex(str, 0.0d);
                double low = parseDoubleOrHex(this.minValue, 0.0d);
                double high = parseDoubleOrHex(this.maxValue, range);
                if (parsed < low) {
                    return this.minValue;
                }
                if (parsed > high) {
                    return this.maxValue;
                }
            }
        } else {
            // Integer bounds may be swapped, so the returned bound is whichever string parsed to
            // the lower or higher value. Example: min "20", max "10" and text "5" return "10".
            // Unparsable text parses as the minimum and is returned unchanged.
            long low = parseLongOrHex(this.minValue, 0L);
            long high = parseLongOrHex(this.maxValue, maxRawValue());
            long min = Math.min(low, high);
            long parsed = parseLongOrHex(str, min);
            if (parsed < min) {
                return min == low ? this.minValue : this.maxValue;
            }
            long max = Math.max(low, high);
            if (parsed > max) {
                str = max == high ? this.maxValue : this.minValue;
            }
        }
        return str;
    }

    /**
     * Two passes: first an option whose data is the very same object as num, then one whose data,
     * or label when data is null, prints as the same text. Example: num 3 matches data "3" or a
     * label "3". Returns null when neither pass finds one.
     */
    public final ParameterOption findOption(Integer num) {
        Iterator it = this.options.iterator();
        while (it.hasNext()) {
            ParameterOption parameterOption = (ParameterOption) it.next();
            if (num == parameterOption.data) {
                return parameterOption;
            }
        }
        String valueOf = String.valueOf(num);
        for (ParameterOption parameterOption2 : (ArrayList<ParameterOption>) this.options) {
            Object obj = parameterOption2.data;
            if (obj == null) {
                obj = parameterOption2.getLabel();
            }
            String optionText = String.valueOf(obj);
            byte[] bytes = UiUtils.SHARED_BYTES;
            if (valueOf.equals(optionText)) {
                return parameterOption2;
            }
        }
        return null;
    }

    /**
     * Only names starting with "$" are keys. Plain, empty or null names give null.
     */
    public final String localizationKey() {
        String str = this.name;
        if (str == null || !str.startsWith("$")) {
            return null;
        }
        return this.name;
    }

    /**
     * Without an owner the raw name is used, "$" prefix included.
     */
    public final String localizedName() {
        Fixture fixture = this.owner;
        return fixture != null ? fixture.resolveString(this.name) : this.name;
    }

    /**
     * Gives the tag, name and bit length in parentheses, for log messages such as the one in
     * toJson.
     */
    public final String toString() {
        return StringFormat.appendInt(new StringBuilder("Parameter(").append(this.tag).append(',').append(this.name).append(','), this.length, "): ");
    }

    /**
     * Appends the resolved unit after a space. hhhh, hhhh:min and hhhh.zz use the owner's
     * "$units_hhhh" text, or "hours" without an owner, and other hhhh units add nothing. hex,
     * bits, bytes and vX. notations, and the scene, group and unit reference types, return the
     * text bare. Example: "42" with units "mA" gives "42 mA".
     */
    public final String withUnit(String str) {
        Fixture fixture = this.owner;
        String units = this.units;
        if (fixture != null) {
            units = fixture.resolveString(units);
        }
        if ("hhhh".equals(units) || "hhhh:min".equals(units) || "hhhh.zz".equals(units)) {
            units = fixture != null ? fixture.resolveStringOrNull("$units_hhhh") : "hours";
        } else if (units != null && units.startsWith("hhhh")) {
            units = "";
        } else {
            if ("hex".equals(units) || "bits".equals(units) || "bytes".equals(units) || (units != null && units.startsWith("vX."))) {
                return str;
            }
            ParameterValueType type = this.valueType;
            if (type == ParameterValueType.ParameterValueTypeUnit || type == ParameterValueType.ParameterValueTypeScene
                    || type == ParameterValueType.ParameterValueTypeUnitSet || type == ParameterValueType.ParameterValueTypeSceneSet
                    || type == ParameterValueType.ParameterValueTypeGroup) {
                return str;
            }
        }
        // Null or empty units leave the text as it is.
        return units != null && !units.isEmpty() ? StringFormat.concat(str, " ", units) : str;
    }

    /**
     * Returns j for null, empty or unparsable text. A 0x or 0X prefix switches to base 16: "0x1F"
     * gives 31 and "-5" gives -5, while "1.5" and a bare "0x" give j.
     */
    public static long parseLongOrHex(String str, long j) {
        try {
            if (str != null && !str.isEmpty()) {
                return (str.startsWith("0x") || str.startsWith("0X")) ? Long.parseLong(str.substring(2), 16) : Long.parseLong(str);
            }
            return j;
        } catch (NumberFormatException e) {
            return j;
        }
    }
}
