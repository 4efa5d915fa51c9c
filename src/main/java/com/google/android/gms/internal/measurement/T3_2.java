package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

/** Hands out the flag group V3_2, one instance for the process. */
public final class T3_2 {
    private static final V3_2 GROUP = new V3_2();

    public static final Supplier<V3_2> q = () -> GROUP;

    /** The group's flag a. */
    public static boolean a() {
        return (Boolean) V3_2.a.a();
    }
}
