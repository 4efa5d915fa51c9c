package com.google.android.gms.internal.measurement;

/** The flag group that G3_2.q hands out; I3_2 is the one implementation. */
public interface F3_2 {
}
