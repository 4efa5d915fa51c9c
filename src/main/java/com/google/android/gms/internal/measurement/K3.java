package com.google.android.gms.internal.measurement;

/** The flag group that H3_2.q hands out; J3_2 is the one implementation. */
public interface K3 {
}
