package com.google.android.gms.internal.measurement;

/**
 * Measurement flags of one group, read with a(). Each is named by its group and field; see
 * MeasurementFlag for where the value comes from.
 */
public final class l3_2 implements m3_2 {
    public static final MeasurementFlag a = new MeasurementFlag("l3_2.a", Boolean.class);
    public static final MeasurementFlag d = new MeasurementFlag("l3_2.d", Boolean.class);
}
