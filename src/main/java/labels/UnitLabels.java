package labels;

import android.content.Context;

import app.devices.items2.ItemFactory;
import app.model.Unit;

public final class UnitLabels {
    private UnitLabels() {
    }

    /**
     * The info line of a device row: its unit's status as the unit's own row shows it (update
     * progress, busy, waiting, a fault); empty or null, and so hidden, when none applies or the
     * device has no unit.
     */
    public static String labelFor(Context context, Unit unit) {
        return ItemFactory.statusText(context, unit);
    }
}
