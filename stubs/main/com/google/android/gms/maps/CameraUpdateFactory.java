/*
 * Stand-in for Google Maps' CameraUpdateFactory (com.google.android.gms:play-services-maps),
 * written for this project and not Google's code: the served factory needs the maps module of
 * Google Play services, which can't run under Robolectric.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        if (cameraPosition == null) {
            throw new NullPointerException("cameraPosition must not be null");
        }
        return new CameraUpdate(cameraPosition);
    }
}
