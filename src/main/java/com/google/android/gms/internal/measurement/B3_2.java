package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

/** Hands out the flag group D3_2, one instance for the process. */
public final class B3_2 {
    private static final D3_2 GROUP = new D3_2();

    public static final Supplier<D3_2> q = () -> GROUP;
}
