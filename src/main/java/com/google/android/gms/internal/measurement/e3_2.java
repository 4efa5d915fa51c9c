package com.google.android.gms.internal.measurement;

/**
 * Measurement flags of one group, read with a(). Each is named by its group and field; see
 * MeasurementFlag for where the value comes from.
 */
public final class e3_2 implements b3_2 {
    public static final MeasurementFlag l = new MeasurementFlag("e3_2.l", String.class);
    public static final MeasurementFlag z = new MeasurementFlag("e3_2.z", Long.class);
    public static final MeasurementFlag M = new MeasurementFlag("e3_2.M", Long.class);
    public static final MeasurementFlag k = new MeasurementFlag("e3_2.k", Long.class);
    public static final MeasurementFlag q = new MeasurementFlag("e3_2.q", Long.class);
    public static final MeasurementFlag t = new MeasurementFlag("e3_2.t", Long.class);
    public static final MeasurementFlag G = new MeasurementFlag("e3_2.G", String.class);
    public static final MeasurementFlag F = new MeasurementFlag("e3_2.F", Long.class);
    public static final MeasurementFlag O = new MeasurementFlag("e3_2.O", Long.class);
    public static final MeasurementFlag S = new MeasurementFlag("e3_2.S", Long.class);
    public static final MeasurementFlag W = new MeasurementFlag("e3_2.W", Long.class);
    public static final MeasurementFlag b = new MeasurementFlag("e3_2.b", Long.class);
    public static final MeasurementFlag u = new MeasurementFlag("e3_2.u", Long.class);
    public static final MeasurementFlag w = new MeasurementFlag("e3_2.w", Long.class);
    public static final MeasurementFlag B = new MeasurementFlag("e3_2.B", Long.class);
    public static final MeasurementFlag d = new MeasurementFlag("e3_2.d", Long.class);
    public static final MeasurementFlag I = new MeasurementFlag("e3_2.I", String.class);
    public static final MeasurementFlag c0 = new MeasurementFlag("e3_2.c0", String.class);
    public static final MeasurementFlag x = new MeasurementFlag("e3_2.x", Boolean.class);
}
