/*
 * Holds one Hue light state in the bridge's units and converts it two ways: toJson builds the
 * bridge request body, and buildMessage packs the state into a fixture's Bits128 layout. equals
 * compares only the color fields of the active mode, allowing a difference of less than 0.001 in x
 * and y.
 */
package app.hue;

import android.graphics.Color;
import android.graphics.PointF;

import app.log.DeviceLog;
import app.model.Bits128;
import app.model.Fixture;
import app.model.FixtureColorSource;
import app.model.FixtureControl;
import app.model.RgbControl2;
import app.model.TemperatureControl;

import veldenia.ambi.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HueState {

	public boolean valid;
	public boolean on;
	public int brightness; // 0 to 254, the bridge's bri
	public FixtureColorSource colorMode;
	public float x;
	public float y;
	/**
	 * Scaled by buildMessage as 0 to 65535 over the full color circle; saturation is scaled as 0
	 * to 255.
	 */
	public int hue;
	public int saturation;
	public int colorTemp; // mireds

	/**
	 * Only the XYB mode sends xy; every other mode, including RGB and null, sends ct. A
	 * JSONException is logged, and the partial object is returned.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("on", on);
			json.put("bri", brightness);
			if (colorMode == FixtureColorSource.FixtureColorSourceXYB) {
				json.put("colormode", "xy");
				JSONArray array = new JSONArray();
				array.put(x);
				array.put(y);
				json.put("xy", array);
			} else {
				json.put("colormode", "ct");
				json.put("ct", colorTemp);
			}
		} catch (JSONException e) {
			DeviceLog.error("HueState: export got " + e, e);
		}
		return json;
	}

	public Bits128 buildMessage(Fixture fixture) {
		if (fixture == null) {
			return null;
		}
		Bits128 message = new Bits128(fixture.stateLength);
		int value;
		FixtureControl control = fixture.levelControl;
		if (control != null) {
			// An off state writes 0 whatever the brightness; when on, bri 127 becomes a fraction
			// of 0.5 for toRawValue.
			control.writeValue(on ? control.toRawValue(brightness / 254.0f) : 0L, message);
		}
		FixtureColorSource colorMode = this.colorMode;
		TemperatureControl temperatureControl = fixture.colorTemperatureControl;
		if (temperatureControl != null) {
			if (colorTemp > 0) {
				// The reverse of the mired conversion: 370 gives 2703; a non-positive colorTemp
				// falls back to 3000.
				value = Math.round(1000000.0f / colorTemp);
			} else {
				value = 3000;
			}
			temperatureControl.setValue(value, message);
		}
		RgbControl2 rgbControl = fixture.colorSourceControl;
		if (rgbControl != null) {
			if (colorMode == FixtureColorSource.FixtureColorSourceRGB) {
				// Example: hue 32768 maps to about 180 degrees and saturation 255 to 1.0, at full
				// value; the color is then converted to xy within the fixture's gamut, and the
				// local mode becomes XYB so that the mode written matches the xy data, while the
				// field itself stays RGB.
				value = Color.HSVToColor(new float[] { hue * 360 * 1.0f
						/ 65535.0f, saturation * 1.0f / 255.0f, 1.0f });
				PointF xy = new PointF();
				UiUtils.rgbToXy(xy, value, fixture.gamut);
				colorMode = FixtureColorSource.FixtureColorSourceXYB;
				rgbControl.writeValue(rgbControl.packXY(xy.x, xy.y), message);
			} else {
				rgbControl.writeValue(rgbControl.packXY(x, y), message);
			}
		}
		control = fixture.brightnessControl;
		// A null mode writes nothing to this control.
		if (control != null && colorMode != null) {
			control.writeValue(colorMode.ordinal(), message);
		}
		return message;
	}

	@Override
	public boolean equals(Object another) {
		if (another == this) {
			return true;
		}
		if (another instanceof HueState) {
			HueState o = (HueState) another;
			if (valid != o.valid) {
				return false;
			}
			if (on != o.on) {
				return false;
			}
			if (brightness != o.brightness) {
				return false;
			}
			if (colorMode != o.colorMode) {
				return false;
			}
			// With no mode set, only colorTemp decides equality beyond the common fields.
			if (colorMode == null) {
				return colorTemp == o.colorTemp;
			}
			switch (colorMode) {
			case FixtureColorSourceRGB:
				if (hue != o.hue || saturation != o.saturation) {
					return false;
				}
				break;
			case FixtureColorSourceXYB:
				if (!(Math.abs(x - o.x) < 0.001f)
						|| !(Math.abs(y - o.y) < 0.001f)) {
					return false;
				}
				break;
			default:
				if (colorTemp != o.colorTemp) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}
}
