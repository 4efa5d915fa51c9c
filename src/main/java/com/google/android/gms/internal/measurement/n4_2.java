package com.google.android.gms.internal.measurement;

/**
 * Measurement flags of one group, read with a(). Each is named by its group and field; see
 * MeasurementFlag for where the value comes from.
 */
public final class n4_2 implements o4_2 {
    public static final MeasurementFlag e = new MeasurementFlag("n4_2.e", Long.class);
}
