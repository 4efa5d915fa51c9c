package com.google.android.gms.internal.measurement;

/** The flag group that c3_2.q hands out; e3_2 is the one implementation. */
public interface b3_2 {
}
