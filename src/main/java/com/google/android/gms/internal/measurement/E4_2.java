package com.google.android.gms.internal.measurement;

/**
 * Measurement flags of one group, read with a(). Each is named by its group and field; see
 * MeasurementFlag for where the value comes from.
 */
public final class E4_2 implements B4_2 {
    public static final MeasurementFlag c = new MeasurementFlag("E4_2.c", Boolean.class);
}
