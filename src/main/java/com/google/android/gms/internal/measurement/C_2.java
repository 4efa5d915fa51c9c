package com.google.android.gms.internal.measurement;

import app.messaging.FormState;

/** Starts a batch of measurement requests with the given request in it, marked pending. */
public interface C_2 {
    FormState b(o_2 request);
}
