package com.google.android.gms.internal.measurement;

/** The flag group that r4_2.q hands out; t4 is the one implementation. */
public interface u4_2 {
}
