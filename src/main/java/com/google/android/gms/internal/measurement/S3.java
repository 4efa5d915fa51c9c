package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

/** Hands out the flag group U3_2, one instance for the process. */
public final class S3 {
    private static final U3_2 GROUP = new U3_2();

    public static final Supplier<U3_2> q = () -> GROUP;
}
