package units;

import android.content.Context;
import android.util.TypedValue;

public final class DisplayUnits {
    private DisplayUnits() {
    }

    /** dp in pixels on this context's display. */
    public static float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
