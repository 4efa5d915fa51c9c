/*
 * Stand-in for com.google.firebase:firebase-analytics, which no registry here serves. It keeps the
 * members the app calls (getInstance, logEvent); logged events go to the Android log, one
 * instance per process, instead of to Google Analytics.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("event name must not be empty");
        }
        Log.i("FirebaseAnalytics", this.context.getPackageName() + " event " + name + " " + params);
    }
}
