package app.parcel;

import android.view.View;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.MarkerOptionsAccess;

/**
 * The fields of a MarkerOptions as its parcel gives them, in parcel order: p position, q title,
 * r snippet, s icon, t and u anchor, v draggable, w visible, x flat, y rotation, z and A info
 * window anchor, B alpha, C z-index, D field 17, E the view of field 18, F field 19,
 * G content description, H field 21. build() makes the MarkerOptions from them.
 */
public final class MarkerFields {
    public LatLng p;
    public String q;
    public String r;
    public BitmapDescriptor s;
    public float t;
    public float u;
    public boolean v;
    public boolean w;
    public boolean x;
    public float y;
    public float z;
    public float A;
    public float B;
    public float C;
    public int D;
    public View E;
    public int F;
    public String G;
    public float H;

    public MarkerOptions build() {
        return MarkerOptionsAccess.create(this.p, this.q, this.r, this.s == null ? null : this.s.zza().asBinder(), this.t, this.u, this.v, this.w, this.x, this.y, this.z, this.A, this.B, this.C, this.D,
                this.E == null ? null : ObjectWrapper.wrap(this.E).asBinder(), this.F, this.G, this.H);
    }
}
