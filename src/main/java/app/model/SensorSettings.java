/*
 * Sensor tuning values with defaults, written either as JSON or as a compact binary record through
 * a big-endian stream with var-ints. enabled goes only into the binary record, and equals does not
 * compare it.
 */
package app.model;

import app.log.BigEndianDataOutputStream;
import app.log.DeviceLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SensorSettings {
    public boolean enabled;
    public float tolerance = 5.0f;
    public float sensitivity = 80.0f;
    public int calibration = 0;
    public float gain = 0.0f;

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sensitivity", this.sensitivity);
            json.put("tolerance", this.tolerance);
            json.put("calibration", this.calibration);
            json.put("gain", this.gain);
        } catch (JSONException e) {
            DeviceLog.error(this + " export " + e, e);
        }
        return json;
    }

    public final byte[] toBinary() {
        BigEndianDataOutputStream stream = new BigEndianDataOutputStream(0x10);
        // Tolerance is scaled against 50 and written twice. The default 5 gives 0.1, which becomes
        // byte 12 (127 times 0.1 truncated) and var-int 20.
        float percentage = tolerance / 50.0f;
        int percent = (int) (127.0f * percentage);
        float percentRate = percentage * 200.0f;
        try {
            stream.writeByte(percent);
            stream.writeVarInt((int) percentRate);
            // Sensitivity is written in tenths, so the default 80 becomes 800.
            int sense = (int) (sensitivity * 10.0f);
            stream.writeVarInt(sense);
            // enabled is written as one of two fixed var-int values.
            if (enabled) {
                stream.writeVarInt(0x7F);
            } else {
                stream.writeVarInt(0x3C);
            }
            // zigzag encoding of the signed calibration value
            int cal = calibration <<  1 ^ calibration >>  - 1;
            // Java uses only the low five bits of a shift distance, so >> -1 shifts by 31 and
            // yields 0 or -1. Thus -3 encodes as 5 and 3 as 6.
            stream.writeVarInt(cal);
            // Gain is written in 0.05 steps and clamped to 0 through 250, matching the 12.5
            // ceiling in setGain; a gain of 1.0 writes 20.
            int gaiin = Math.round(gain / 0.05f);
            int temp = gaiin;
           temp = Math.min(250, temp);
            temp = Math.max(0, temp);
            stream.writeByte(temp);
        } catch (IOException e) {
            DeviceLog.error(this + ": exportBinary: " + e, e);
        }
        // On IOException it logs and returns the bytes written so far.
        return stream.toByteArray2();
    }

    public final void setGain(float f) {
        // Values under 0.099 snap to 0, so a single 0.05 step is never kept; values over 12.5 are
        // capped.
        if (f < 0.099f) {
            this.gain = 0.0f;
        } else if (f > 12.5f) {
            this.gain = 12.5f;
        } else {
            this.gain = f;
        }
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SensorSettings) {
            SensorSettings sensorSettings = (SensorSettings) obj;
            if (this.sensitivity == sensorSettings.sensitivity && this.tolerance == sensorSettings.tolerance && this.gain == sensorSettings.gain && this.calibration == sensorSettings.calibration) {
                return true;
            }
        }
        return false;
    }
}
