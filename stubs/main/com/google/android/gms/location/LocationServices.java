/*
 * Stand-in for Play services' LocationServices (com.google.android.gms:play-services-location),
 * written for this project and not Google's code: the served fused location provider runs inside
 * Google Play services, which can't run under Robolectric. Its client answers from the platform's
 * LocationManager instead (PlatformLocationClient).
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new PlatformLocationClient(activity);
    }
}
