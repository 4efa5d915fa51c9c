package lottie.parse;

import com.google.android.gms.internal.measurement.P1_2;

public abstract class LayerKeys {
    /**
     * Layer field names; parsers match them by position, so order matters.
     */
    public static final P1_2 layerKeys = P1_2.q("nm", "ind", "ks", "hd");
}
