package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

/** Hands out the flag group C3_2, one instance for the process. */
public final class A3_2 {
    private static final C3_2 GROUP = new C3_2();

    public static final Supplier<z3_2> q = () -> GROUP;
}
