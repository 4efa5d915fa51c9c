package com.google.android.gms.internal.measurement;

/** The Google services settings provider could not be reached or failed to answer. */
public final class I1_2 extends Exception {
    public I1_2(String message) {
        super(message);
    }

    public I1_2(String message, Throwable cause) {
        super(message, cause);
    }
}
