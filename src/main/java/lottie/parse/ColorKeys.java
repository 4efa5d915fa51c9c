package lottie.parse;

import com.google.android.gms.internal.measurement.P1_2;

public abstract class ColorKeys {
    /**
     * Field name lists matched by position in selectName; keep this order.
     */
    public static final P1_2 scaleKeys = P1_2.q("s", "a");
    public static final P1_2 rangeKeys = P1_2.q("s", "e", "o", "r");
    public static final P1_2 textStyleKeys = P1_2.q("fc", "sc", "sw", "t", "o");
}
