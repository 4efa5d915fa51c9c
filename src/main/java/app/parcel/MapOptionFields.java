package app.parcel;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The fields of a GoogleMapOptions as its parcel gives them, by field: p z-order on top, q view
 * lifecycle in fragment, r map type, s camera, t zoom controls, u compass, v scroll gestures,
 * w zoom gestures, x tilt gestures, y rotate gestures, z lite mode, A map toolbar, B ambient,
 * C min zoom, D max zoom, E camera target bounds, F scroll gestures during rotate or zoom,
 * G background colour, H map id, I colour scheme. A null field was not in the parcel. build()
 * makes the options through their public setters.
 */
public final class MapOptionFields {
    public final int version;
    public Boolean p;
    public Boolean q;
    public int r;
    public CameraPosition s;
    public Boolean t;
    public Boolean u;
    public Boolean v;
    public Boolean w;
    public Boolean x;
    public Boolean y;
    public Boolean z;
    public Boolean A;
    public Boolean B;
    public Float C;
    public Float D;
    public LatLngBounds E;
    public Boolean F;
    public Integer G;
    public String H;
    public int I;

    public MapOptionFields(int version) {
        this.version = version;
    }

    public GoogleMapOptions build() {
        GoogleMapOptions options = new GoogleMapOptions();
        if (this.p != null) options.zOrderOnTop(this.p);
        if (this.q != null) options.useViewLifecycleInFragment(this.q);
        options.mapType(this.r);
        if (this.s != null) options.camera(this.s);
        if (this.t != null) options.zoomControlsEnabled(this.t);
        if (this.u != null) options.compassEnabled(this.u);
        if (this.v != null) options.scrollGesturesEnabled(this.v);
        if (this.w != null) options.zoomGesturesEnabled(this.w);
        if (this.x != null) options.tiltGesturesEnabled(this.x);
        if (this.y != null) options.rotateGesturesEnabled(this.y);
        if (this.z != null) options.liteMode(this.z);
        if (this.A != null) options.mapToolbarEnabled(this.A);
        if (this.B != null) options.ambientEnabled(this.B);
        if (this.C != null) options.minZoomPreference(this.C);
        if (this.D != null) options.maxZoomPreference(this.D);
        if (this.E != null) options.latLngBoundsForCameraTarget(this.E);
        if (this.F != null) options.scrollGesturesEnabledDuringRotateOrZoom(this.F);
        options.backgroundColor(this.G);
        options.mapId(this.H);
        options.mapColorScheme(this.I);
        return options;
    }
}
