/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps), written for
 * this project and not Google's code: the served map is a remote object of Google Play services,
 * which can't run under Robolectric. This map keeps its camera, its UI settings and whether the
 * my-location layer is on, and shows the camera's target as text in the view it is given.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.Locale;

public class GoogleMap {
    private final TextView view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition;
    private boolean myLocationEnabled;

    GoogleMap(TextView view) {
        this.view = view;
    }

    /** A map served by Play services' remote delegate: there is none here. */
    public GoogleMap(IGoogleMapDelegate delegate) {
        throw new UnsupportedOperationException("a remote map delegate needs Google Play services");
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        show();
    }

    public final void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        show();
    }

    /** Removes what was drawn on the map; this map draws nothing but its camera target. */
    public final void clear() {
        show();
    }

    private void show() {
        String target = cameraPosition == null ? "" : String.format(Locale.US, "%.5f, %.5f (zoom %.0f)",
                cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.zoom);
        view.setText(myLocationEnabled ? target + " \u2022" : target);
    }
}
