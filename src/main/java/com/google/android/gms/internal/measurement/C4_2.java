package com.google.android.gms.internal.measurement;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

/**
 * The upload queue reads its flags once per process: a() marks them read and tells whether this
 * call was the first read.
 */
public final class C4_2 {
    private static final AtomicBoolean READ = new AtomicBoolean();

    /** Hands out the flag group E4_2, one instance for the process. */
    private static final E4_2 GROUP = new E4_2();

    public static final Supplier<B4_2> q = () -> GROUP;

    private C4_2() {
    }

    public static boolean a() {
        return READ.compareAndSet(false, true);
    }
}
