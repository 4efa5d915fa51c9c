package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

/** Hands out the flag group x3_2, one instance for the process. */
public final class v3_2 {
    private static final x3_2 GROUP = new x3_2();

    public static final Supplier<y3_2> q = () -> GROUP;
}
