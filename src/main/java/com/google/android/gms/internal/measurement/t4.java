package com.google.android.gms.internal.measurement;

/**
 * Measurement flags of one group, read with a(). Each is named by its group and field; see
 * MeasurementFlag for where the value comes from.
 */
public final class t4 implements u4_2 {
    public static final MeasurementFlag a = new MeasurementFlag("t4.a", Boolean.class);
    public static final MeasurementFlag c = new MeasurementFlag("t4.c", Boolean.class);
}
