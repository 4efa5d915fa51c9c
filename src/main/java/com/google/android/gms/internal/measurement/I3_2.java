package com.google.android.gms.internal.measurement;

/**
 * Measurement flags of one group, read with a(). Each is named by its group and field; see
 * MeasurementFlag for where the value comes from.
 */
public final class I3_2 implements F3_2 {
    public static final MeasurementFlag c = new MeasurementFlag("I3_2.c", Boolean.class);
}
