/*
 * Holds a colour for a domain as hue, saturation and alpha, turns it into an Android ARGB int, and
 * writes it to JSON.
 */
package app.model;

import android.graphics.Color;

import veldenia.ambi.model.Domain;

import app.log.DeviceLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class ColorPaint {
    public final Domain domain;
    public float saturation;
    public float hue;
    public int alpha;

    public ColorPaint(Domain domain) {
        this.domain = domain;
    }

    public final int toColor() {
        // Hue is kept as a fraction of a turn and scaled to degrees, so 0.5 becomes 180. Value is
        // fixed at 1, so the colour is always at full brightness.
        return Color.HSVToColor(this.alpha, new float[]{this.hue * 360.0f, this.saturation, 1.0f});
    }

    public final JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("hue", this.hue);
            jSONObject.put("sat", this.saturation);
            jSONObject.put("alpha", this.alpha);
        } catch (JSONException e) {
            DeviceLog.error("Paint.export " + e, e);
        }
        return jSONObject;
    }
}
