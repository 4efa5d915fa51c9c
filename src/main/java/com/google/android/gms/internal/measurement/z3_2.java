package com.google.android.gms.internal.measurement;

/** The flag group that A3_2.q hands out; C3_2 is the one implementation. */
public interface z3_2 {
}
