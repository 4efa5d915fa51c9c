package com.google.android.gms.internal.measurement;

/** The flag group that p3_2.q hands out; r3_2 is the one implementation. */
public interface s3_2 {
}
