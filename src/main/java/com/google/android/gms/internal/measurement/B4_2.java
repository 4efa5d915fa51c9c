package com.google.android.gms.internal.measurement;

/** The flag group that C4_2.q hands out; E4_2 is the one implementation. */
public interface B4_2 {
}
