/*
 * Represents one selectable value of a Parameter for display and export. The display methods
 * resolve text through the owning Fixture, and the parameter's styles can hide the value or show
 * descriptions. toJsonArray writes a collection of options as JSON objects.
 */
package app.model;

import android.graphics.Bitmap;

import app.log.DeviceLog;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParameterOption implements Displayable {
	public Parameter parameter;
	public final Fixture owner;
	public String description;
	public String label;
	public String value;

	public Object data;

	public ParameterOption(Fixture fixture) {
		this.owner = fixture;
	}

	/**
	 * Null or empty input gives an empty array. value and label are always written, with null
	 * turned into an empty string; description and data are written only when set. If a put fails,
	 * the error is logged and the option is still appended with the keys written before the
	 * failure.
	 */
	public static JSONArray toJsonArray(final Collection<ParameterOption> data) {
        final JSONArray array = new JSONArray();
        if (data != null && !data.isEmpty()) {
            for (final ParameterOption d : data) {
                final JSONObject option = new JSONObject();
                try {
                    String str = d.value;

                    if (str == null) {
                        str = "";
                    }
                    option.put("value", str);
                    str = d.label;
                    if (str == null) {
                        str = "";
                    }
                    option.put("label", str);
                    str = d.description;
                    if (str != null) {
                        option.put("description", str);
                    }
                    final Object object = d.data;
                    if (object != null) {
                        option.put("data", object);
                    }
                } catch (JSONException e) {
                    DeviceLog.error(d + "export " + e, e);
                }
                array.put(option);
            }
        }
        return array;
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public String getNote() {
		Parameter p = this.parameter;
		// Descriptions show as notes only for parameters styled option-descriptions; otherwise the
		// note is null.
		if (p != null && p.hasStyle("option-descriptions")) {
			return this.getDescription();
		}
		return null;
	}

	/**
	 * Without an owner, the stored description is returned. For a label starting with $, the
	 * string "<label>_description" is tried first and wins when it resolves. Otherwise, if the
	 * parameter has a localization key, the result is the resolved "<key>_description_<value>",
	 * which may be null. For example, key speed with value 2 looks up speed_description_2.
	 */
	public String getDescription() {
		String fallback = this.description;
		Fixture ctx = this.owner;
		if (ctx == null) {
			return fallback;
		}
		String desc;
		String lbl = this.label;
		if (lbl != null && lbl.startsWith("$")) {
			fallback = ctx.resolveStringOrNull(this.label + "_description");
			if (fallback != null) {
				return fallback;
			}
		}
		Parameter p = this.parameter;
		if (p == null) {
			return fallback;
		}
		desc = p.localizationKey();
		if (desc != null) {
			desc = ctx.resolveStringOrNull(desc + "_description_" + this.value);
		} else {
			desc = fallback;
		}
		return desc;
	}

	public String getLabel() {
		Fixture ctx = this.owner;
		if (ctx != null) {
			// The label is resolved through the owning fixture; the raw label is used only when
			// there is no owner.
			return ctx.resolveString(this.label);
		}
		return this.label;
	}

	@Override
	public String name() {
		return this.getLabel();
	}

	@Override
	public String getTitle() {
		Parameter p = this.parameter;
		// The hidden-value style stops the raw value from being shown as the title.
		if (p != null && p.hasStyle("hidden-value")) {
			return null;
		}
		return this.value;
	}

	@Override
	public Bitmap getIcon() {
		return null;
	}

	@Override
	public String toString() {
		return "ParameterOption(label=" + this.label + ", value=" + this.value + ", data=" + this.data + ", description=" + this.description + "): ";
	}
}
