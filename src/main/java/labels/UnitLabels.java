package labels;

import android.content.Context;

import app.model.Unit;

public final class UnitLabels {
    private UnitLabels() {
    }

    /** The unit's label for a device row; null when the device has no unit. */
    public static String labelFor(Context context, Unit unit) {
        return unit != null ? unit.getUnitLabel() : null;
    }
}
