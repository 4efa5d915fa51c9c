/*
 * A float x,y point that also serves as a graph data point, with identity equality.
 */
package veldenia.ambi.model;

import android.graphics.PointF;

import com.jjoe64.graphview.series.DataPointInterface;

public class ControlPoint extends PointF implements DataPointInterface {
    public static final int DEFAULT_KIND = 0;

    public ControlPoint(float f, float f2) {
        super(f, f2);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public final double getX() {
        return this.x;
    }

    @Override
    public final double getY() {
        return this.y;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "ControlPoint(" + this.x + "," + this.y + "): ";
    }
}
