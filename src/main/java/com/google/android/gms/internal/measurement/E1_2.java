package com.google.android.gms.internal.measurement;

/** Holds the one Google services settings cache of the process. */
public final class E1_2 {
    public static final GservicesCache a = new GservicesCache();

    private E1_2() {
    }
}
