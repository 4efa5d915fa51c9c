package lottie.parse;

import com.google.android.gms.internal.measurement.P1_2;

public abstract class EffectKeys {
    public static final P1_2 effectKeys = P1_2.q("ef");
    public static final P1_2 effectValueKeys = P1_2.q("ty", "v");
}
