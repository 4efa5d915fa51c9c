package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

/** Hands out the flag group l3_2, one instance for the process. */
public final class j3_2 {
    private static final l3_2 GROUP = new l3_2();

    public static final Supplier<m3_2> q = () -> GROUP;
}
