package veldenia.ambi.model;

import android.graphics.PointF;

import points.DataPoint;

public class ControlPoint extends PointF implements DataPoint {
    public static final int DEFAULT_KIND = 0;

    public ControlPoint(float f, float f2) {
        super(f, f2);
    }

    /**
     * Identity equality: two points with the same coordinates are not equal, unlike PointF.
     */
    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        return this == obj;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "ControlPoint(" + this.x + "," + this.y + "): ";
    }
}
