package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

/** Hands out the flag group t4, one instance for the process. */
public final class r4_2 {
    private static final t4 GROUP = new t4();

    public static final Supplier<u4_2> q = () -> GROUP;
}
