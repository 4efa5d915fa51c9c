package com.google.android.gms.internal.measurement;

/** The flag group that v3_2.q hands out; x3_2 is the one implementation. */
public interface y3_2 {
}
