package com.google.android.gms.internal.measurement;

import android.net.Uri;

/**
 * The content URIs of the Google services settings provider: a answers one key, b every key
 * under the given prefixes. The provider is not part of the app, so both come from system
 * properties ("gservices.uri", "gservices.prefix_uri"); unset, they are empty and every lookup
 * fails with I1_2, which the settings lookup answers with null.
 */
public final class G1 {
    public static final Uri a = Uri.parse(System.getProperty("gservices.uri", ""));
    public static final Uri b = Uri.parse(System.getProperty("gservices.prefix_uri", ""));

    private G1() {
    }
}
