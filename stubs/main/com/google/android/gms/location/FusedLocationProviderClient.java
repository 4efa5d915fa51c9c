/*
 * Stand-in for Play services' FusedLocationProviderClient (com.google.android.gms:
 * play-services-location), written for this project and not Google's code: the one member the app
 * calls. PlatformLocationClient implements it.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.tasks.Task;

public interface FusedLocationProviderClient {

    /** The newest location known on the device, or null when there is none. */
    Task<Location> getLastLocation();
}
