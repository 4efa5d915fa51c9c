package controllers;

import app.model.Unit;

/**
 * The controller a role manager gives a unit it creates from a fixture template
 * (CellListFragment.duplicateUnit). It holds one byte value for its unit; an admin writes 0xFF to
 * it before the unit is identified (UnitActionClickListener, UnitActionListener).
 */
public final class UnitController {
    public final Unit unit;
    public byte value;

    public UnitController(Unit unit) {
        this.unit = unit;
    }

    /** A changed value is kept and the unit's listeners are told; the configuration is not bumped. */
    public final void setValue(byte value) {
        if (value != this.value) {
            this.value = value;
            if (unit != null) {
                unit.markChanged(false, true);
            }
        }
    }
}
