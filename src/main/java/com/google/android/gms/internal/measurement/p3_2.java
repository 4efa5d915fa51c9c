package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

/** Hands out the flag group r3_2, one instance for the process. */
public final class p3_2 {
    private static final r3_2 GROUP = new r3_2();

    public static final Supplier<s3_2> q = () -> GROUP;
}
