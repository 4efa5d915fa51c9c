/*
 * Base for named records that hold a value, a timestamp, a dirty flag and a map of attributes, and
 * that convert to and from JSON. setAttribute goes through putAttribute, and only a real change
 * marks the record dirty and stamps the current time, so timestamp holds the time of the last
 * change. toJsonObject writes the attributes plus reserved underscore keys for name, value and
 * time. fromJson reads back only name, value and timestamp and leaves attributes alone. Subclasses
 * can override getTimeKey and getTimestampKey to rename the time fields on both sides.
 */
package app.model;

import app.log.DeviceLog;
import veldenia.ambi.util.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRecord {
    public String name;
    public Object value;
    public boolean dirty;
    public long timestamp;
    /**
     * Keyed by attribute name. putAttribute removes a key instead of storing null, so the setters
     * never leave null values in the map.
     */
    public final HashMap attributes;

    /**
     * A null name becomes an empty string, so name starts out non-null and toJsonObject writes
     * _name.
     */
    public BaseRecord(final String sensorName) {
        this.name = (sensorName != null ? sensorName : "");
        this.value = null;
        this.dirty = false;
        this.timestamp = 0L;
        this.attributes = new HashMap();
    }

    /**
     * Values below 1300000000 return null. Values above that and below 2530000000 are taken as
     * seconds and multiplied by 1000; for example 1400000000 becomes 1400000000000 ms. The result
     * is formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone.
     */
    public static String formatTimestamp(final long time) {
        if (time < 1300000000L) {
            return null;
        }
        final long ms = (time > 1300000000L && time < 2530000000L) ? (time * 1000L) : time;
        if (ms >= 20300000000L && ms < 20300000000L) {
            final long l1 = ms / 1000L;
            return String.valueOf(new StringBuilder().append(l1 / 10000L).append("-").append(l1 / 100L % 100L).append("-").append(l1 % 100L));
        }
        return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms)));
    }

    /**
     * A JSONObject is turned into a HashMap, and each nested value is unwrapped recursively.
     */
    public static Object unwrapJson(Object value) {
        if (value instanceof JSONObject) {
            final JSONObject jobj = (JSONObject) value;
            value = new HashMap();
            final Iterator<String> it = jobj.keys();
            while (it.hasNext()) {
                final String key = it.next();
                final Object o = jobj.opt(key);
                // Null keys and null values are skipped, and so is a key that already has a
                // non-null entry, so the first value seen for a key is kept.
                if (key == null || o == null || ((Map) value).get(key) != null) continue;
                ((Map) value).put(key, unwrapJson(o));
            }
            return value;
        }
        if (value instanceof JSONArray) {
            final JSONArray jarray = (JSONArray) value;
            if (jarray.length() > 0 && jarray.opt(0).getClass().isPrimitive() && jarray.opt(0) instanceof Byte) {
                final byte[] bytes = new byte[jarray.length()];
                for (int i = 0; i < bytes.length; ++i) {
                    bytes[i] = (Byte) jarray.opt(i);
                }
                return bytes;
            }
        }
        return value;
    }

    /**
     * Missing attributes and unsupported types read as false. A number is true when its int value
     * is non-zero, so 0.5 truncates to 0 and reads false. A string is true unless it is empty or
     * equals "0", "no" or "false", ignoring case.
     */
    public final boolean getBoolean(final String key) {
        final Object attribute = this.getAttribute(key);
        if (attribute == null) {
            return false;
        }
        if (attribute instanceof Boolean) {
            return (Boolean) attribute;
        }
        if (attribute instanceof Number) {
            return ((Number) attribute).intValue() != 0;
        }
        if (attribute instanceof String) {
            if (((String) attribute).isEmpty()) {
                return false;
            }
            final String s = String.valueOf(new StringBuilder().append(attribute)).toLowerCase(Locale.ENGLISH);
            if (s.equals("0") || s.equals("no") || s.equals("false")) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Only Number attributes convert. A string such as "1.5" and a missing key both give 0.0, so a
     * stored zero and an absent value look the same.
     */
    public final double getDouble(final String key) {
        final Object attribute = this.getAttribute(key);
        if (attribute == null) {
            return 0.0;
        }
        if (attribute instanceof Number) {
            return ((Number) attribute).doubleValue();
        }
        return 0.0;
    }

    /**
     * Attributes are wrapped with JSONObject.wrap, and a key that fails is logged and skipped so
     * the rest still export. The reserved keys are put after the attributes, so they overwrite any
     * attribute that has the same name.
     */
    public JSONObject toJsonObject() {
        final JSONObject json = new JSONObject();
        final HashMap attributes = this.attributes;
        if (attributes != null && !attributes.isEmpty()) {
            for (final Map.Entry<String, Object> entry : (Set<Map.Entry>) attributes.entrySet()) {
                final String key = entry.getKey();
                try {
                    json.put(key, JSONObject.wrap(entry.getValue()));
                } catch (final JSONException exception) {
                    DeviceLog.error(String.valueOf(new StringBuilder().append(this).append(" export ").append(key).append(": ").append(exception)), exception);
                }
            }
        }
        final String name = this.name;
        if (name != null) {
            try {
                json.put("_name", name);
            } catch (final JSONException exception) {
                DeviceLog.error(String.valueOf(new StringBuilder().append(this).append(" export _name: ").append(exception)), exception);
            }
        }
        final Object value = this.value;
        if (value != null) {
            try {
                json.put("_value", JSONObject.wrap(value));
            } catch (final JSONException exception) {
                DeviceLog.error(String.valueOf(new StringBuilder().append(this).append(" export _value: ").append(exception)), exception);
            }
        }
        if (this.timestamp > 0L) {
            try {
                json.put(this.getTimestampKey(), this.timestamp);
                // formatTimestamp returns null below 1300000000, and putting null removes the key,
                // so in that case only the raw timestamp is written.
                json.put(this.getTimeKey(), formatTimestamp(this.timestamp));
            } catch (final JSONException exception) {
                DeviceLog.error(String.valueOf(new StringBuilder().append(this).append(" export ").append(this.getTimestampKey()).append(": ").append(exception)), exception);
            }
        }
        return json;
    }

    /**
     * Alias for toJsonObject, so an override of toJsonObject also changes what toJson returns.
     */
    public JSONObject toJson() {
        return this.toJsonObject();
    }

    /**
     * A null object is ignored. A missing _name keeps the current name, but a missing _value
     * resets value to null and a missing timestamp resets it to 0. Neither dirty nor attributes is
     * touched.
     */
    public void fromJson(final JSONObject json) {
        if (json != null) {
            this.name = json.optString("_name", this.name);
            this.value = BaseRecord.unwrapJson(json.opt("_value"));
            long ts = json.optLong(this.getTimestampKey(), 0L);
            // Seconds are scaled the same way formatTimestamp scales them: a stored 1400000000
            // becomes 1400000000000. A value already in milliseconds lies above the upper bound
            // and is kept as is.
            if (ts > 1300000000L && ts < 2530000000L) {
                ts *= 1000L;
            }
            this.timestamp = ts;
        }
    }

    public final Object getAttribute(final String name) {
        final Object object = this.attributes.get(name);
        return object;
    }

    /**
     * Only setting the flag stamps the current time; clearing it keeps the time of the last
     * change.
     */
    public void setDirty(final boolean flag) {
        this.dirty = flag;
        if (flag) {
            this.timestamp = System.currentTimeMillis();
        }
    }

    /**
     * Value comes first and name second. The record is marked dirty only when putAttribute reports
     * a change.
     */
    public final void setAttribute(final Object value, final String name) {
        if (this.putAttribute(value, name)) {
            this.setDirty(true);
        }
    }

    public String getTimeKey() {
        return "_time";
    }

    public String getTimestampKey() {
        return "_ts";
    }

    /**
     * A byte array is converted through UiUtils.bytesToValue before the comparison, so the
     * converted value is what gets compared and stored. Returns true when the new value differs
     * from the old one by Objects.equals, or when a null value removes an existing entry. A null
     * name changes nothing and returns false. Example: storing "on" over "on" returns false.
     */
    public final boolean putAttribute(Object value, final String name) {
        final HashMap attributes = this.attributes;
        if (attributes != null && name != null) {
            final Object old = attributes.get(name);
            if (value != null) {
                if (value instanceof byte[]) {
                    value = UiUtils.bytesToValue((byte[]) value);
                }
                final boolean dirty = !Objects.equals(old, value);
                this.attributes.put(name, value);
                return dirty;
            }
            this.attributes.remove(name);
            if (old != null) {
                return true;
            }
        }
        return false;
    }
}
