package com.google.android.gms.maps.model;

import android.os.IBinder;

/**
 * Makes MarkerOptions with every field its parcel carries, through the constructor the maps
 * library keeps to its own package (app.parcel.MarkerFields uses it).
 */
public final class MarkerOptionsAccess {
    private MarkerOptionsAccess() {
    }

    public static MarkerOptions create(LatLng position, String title, String snippet, IBinder icon, float anchorU, float anchorV, boolean draggable, boolean visible, boolean flat, float rotation, float infoWindowAnchorU, float infoWindowAnchorV, float alpha, float zIndex, int field17, IBinder view, int field19, String contentDescription, float field21) {
        return new MarkerOptions(position, title, snippet, icon, anchorU, anchorV, draggable, visible, flat, rotation, infoWindowAnchorU, infoWindowAnchorV, alpha, zIndex, field17, view, field19, contentDescription, field21);
    }
}
