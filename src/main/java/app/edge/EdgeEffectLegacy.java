package app.edge;

import android.widget.EdgeEffect;

/** The glow edge effect before API 31: a pull only grows the glow. */
public final class EdgeEffectLegacy {
    private EdgeEffectLegacy() {
    }

    public static void onPull(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        edgeEffect.onPull(deltaDistance, displacement);
    }
}
