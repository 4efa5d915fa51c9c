package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

/** Hands out the flag group J3_2, one instance for the process. */
public final class H3_2 {
    private static final J3_2 GROUP = new J3_2();

    public static final Supplier<K3> q = () -> GROUP;
}
