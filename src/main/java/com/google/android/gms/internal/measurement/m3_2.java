package com.google.android.gms.internal.measurement;

/** The flag group that j3_2.q hands out; l3_2 is the one implementation. */
public interface m3_2 {
}
