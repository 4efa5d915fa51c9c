package com.google.android.gms.internal.measurement;

/** The flag group that l4_2.q hands out; n4_2 is the one implementation. */
public interface o4_2 {
}
