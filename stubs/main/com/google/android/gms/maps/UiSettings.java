/*
 * Stand-in for Google Maps' UiSettings (com.google.android.gms:play-services-maps), written for
 * this project and not Google's code: the stand-in GoogleMap's settings of its own controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
