package com.google.android.gms.internal.measurement;

/**
 * Measurement flags of one group, read with a(). Each is named by its group and field; see
 * MeasurementFlag for where the value comes from.
 */
public final class r3_2 implements s3_2 {
    public static final MeasurementFlag a = new MeasurementFlag("r3_2.a", Boolean.class);
}
