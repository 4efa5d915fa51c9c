package veldenia.ambi.pages;

import java.util.List;

import app.log.DeviceLog;
import app.model.Unit;

/**
 * The dimmer popup's domain listener and gesture listener in one (DimmerView.levelListener): it is
 * told when a unit of its list changes state, and its "level" property is what the popup's
 * ObjectAnimator drives.
 */
public class DimmerLevelListener extends EmptyEventListener {
    public final List<Unit> units;
    public float level;

    public DimmerLevelListener(List<Unit> units) {
        this.units = units;
    }

    /** The setter ObjectAnimator calls for the "level" property. */
    public void setLevel(float level) {
        this.level = level;
    }

    public float getLevel() {
        return level;
    }

    /** Only state changes of the listed units reach onLevelChanged. */
    @Override
    public void onUnitStateChanged(Unit unit) {
        if (units != null && units.contains(unit)) {
            onLevelChanged();
        }
    }

    /** Called after a listed unit changed state; subclasses recompute their level first. */
    public void onLevelChanged() {
        DeviceLog.debug(this + " level " + level);
    }
}
