package app.barcode;

import android.graphics.Point;
import android.graphics.Rect;

/** One detected barcode: its format, raw text, value type and where it lies in the frame. */
public interface BarcodeSource {
    int getFormat();

    String getRawValue();

    int getType();

    Point[] getCornerPoints();

    Rect getBoundingBox();
}
