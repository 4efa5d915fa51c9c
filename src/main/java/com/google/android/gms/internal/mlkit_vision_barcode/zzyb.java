package com.google.android.gms.internal.mlkit_vision_barcode;

import android.graphics.Point;

/**
 * One barcode as a detector reports it: format (p), raw value (q), display value (r), corner
 * points (t, may be null) and value type (u). CacheHelper's barcode role reads it.
 */
public final class zzyb {
    public final int p;
    public final String q;
    public final String r;
    public final Point[] t;
    public final int u;

    public zzyb(int format, String rawValue, String displayValue, Point[] cornerPoints, int valueType) {
        this.p = format;
        this.q = rawValue;
        this.r = displayValue;
        this.t = cornerPoints;
        this.u = valueType;
    }
}
