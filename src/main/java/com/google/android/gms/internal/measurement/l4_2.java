package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

/** Hands out the flag group n4_2, one instance for the process. */
public final class l4_2 {
    private static final n4_2 GROUP = new n4_2();

    public static final Supplier<o4_2> q = () -> GROUP;
}
