package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

/** Hands out the flag group I3_2, one instance for the process. */
public final class G3_2 {
    private static final I3_2 GROUP = new I3_2();

    public static final Supplier<F3_2> q = () -> GROUP;
}
