package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

/** Hands out the flag group e3_2, one instance for the process. */
public final class c3_2 {
    private static final e3_2 GROUP = new e3_2();

    public static final Supplier<b3_2> q = () -> GROUP;
}
