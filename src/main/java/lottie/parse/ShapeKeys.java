package lottie.parse;

import com.google.android.gms.internal.measurement.P1_2;

public abstract class ShapeKeys {
    public static final P1_2 shapeKeys = P1_2.q("nm", "p", "s", "hd", "d");
}
