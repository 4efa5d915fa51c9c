/*
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms:play-services-maps), written for
 * this project and not Google's code: the camera position that the stand-in GoogleMap moves to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
