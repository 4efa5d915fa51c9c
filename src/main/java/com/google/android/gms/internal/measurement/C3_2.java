package com.google.android.gms.internal.measurement;

/**
 * Measurement flags of one group, read with a(). Each is named by its group and field; see
 * MeasurementFlag for where the value comes from.
 */
public final class C3_2 implements z3_2 {
    public static final MeasurementFlag a = new MeasurementFlag("C3_2.a", Boolean.class);
}
