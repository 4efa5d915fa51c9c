package com.google.android.gms.internal.measurement;

/** A measurement request as C_2 files it in a batch by key; the batch keeps it as it is. */
public interface o_2 {
}
