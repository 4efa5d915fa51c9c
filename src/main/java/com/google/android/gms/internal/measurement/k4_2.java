package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

/** Hands out the flag group m4_2, one instance for the process. */
public final class k4_2 {
    private static final m4_2 GROUP = new m4_2();

    public static final Supplier<m4_2> q = () -> GROUP;
}
