package app.device.sync;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import errors.ErrorLog;

/**
 * Value object compared and hashed by items and label.
 */
public class DeviceGroup extends ErrorLog {
    public final String label;
    public final List items;

    public DeviceGroup(String label, List items) {
        this.items = items;
        this.label = label;
    }

    /** The device records of the group, in the order they were given. */
    public final List getDevices() {
        return this.items;
    }

    /** Whether a run is working on the group; the page can cancel it then. */
    public boolean isActive() {
        return false;
    }

    /** The header of the group's list: its label (the session title). */
    public String getTitle(Context context) {
        return this.label;
    }

    /** The line under the list; only a group that reports a device being queried has one. */
    public String getFooter(Context context) {
        return null;
    }

    /** Whether the user is still choosing devices, so the selection waits to be confirmed. */
    public boolean isEditing() {
        return false;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result;
        // Requires an exact class match. Arrays.equals compares items and label with equals and
        // accepts nulls.
        if (other != null && DeviceGroup.class == other.getClass()) {
            Object[] values = new Object[]{this.items, this.label};
            DeviceGroup group = (DeviceGroup) other;
            Object[] otherValues = new Object[]{group.items, group.label};
            result = Arrays.equals(values, otherValues);
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public final int hashCode() {
        Object[] values = new Object[]{this.items, this.label};
        int valuesHash = Arrays.hashCode(values);
        // The class hash is mixed in, and it can differ between runs, so the result must not be
        // persisted.
        int classHash = DeviceGroup.class.hashCode();
        return valuesHash * 31 + classHash;
    }

    @Override
    public final String toString() {
        Object[] values = new Object[]{this.items, this.label};
        String[] names;
        // Prints as DeviceGroup[p=<items>, q=<label>], pairing names and values by index.
        if ("p;q".length() == 0) {
            names = new String[0];
        } else {
            names = "p;q".split(";");
        }
        StringBuilder builder = new StringBuilder();
        builder.append(DeviceGroup.class.getSimpleName());
        builder.append("[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
