package com.google.android.gms.internal.measurement;

/**
 * One measurement flag as the flag groups (e3_2, t4, ...) declare it. The flags' served values
 * are not part of the app: a flag reads the system property of its name, and one that is unset
 * reads false, 0 or "" by its type.
 */
public final class MeasurementFlag {
    private final String name;
    private final Class<?> type;

    public MeasurementFlag(String name, Class<?> type) {
        this.name = name;
        this.type = type;
    }

    /** The flag's value: a Boolean, Long or String by its type. */
    public Object a() {
        String value = System.getProperty(this.name);
        if (this.type == Boolean.class) {
            return Boolean.valueOf(value != null && Boolean.parseBoolean(value.trim()));
        }
        if (this.type == Long.class) {
            return Long.valueOf(value != null ? Long.parseLong(value.trim()) : 0L);
        }
        return value != null ? value : "";
    }
}
