package lottie.parse;

import com.google.android.gms.internal.measurement.P1_2;

public abstract class TrimPathKeys {
    /**
     * Trim path field names; matched by position, so order matters.
     */
    public static final P1_2 trimPathKeys = P1_2.q("s", "e", "o", "nm", "m", "hd");
}
