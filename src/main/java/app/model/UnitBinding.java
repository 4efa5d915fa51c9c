/*
 * Control action that registers itself as the unit's presenceSensor once it is bound to that unit;
 * copy rebuilds one for the same owner.
 */
package app.model;

import java.util.Objects;

import veldenia.ambi.util.UiUtils;

public final class UnitBinding extends ControlAction {
    @Override
    public final void allocateId(Unit unit) {
        super.allocateId(unit);
        this.owner = unit;
        if (unit != null) {
            UnitBinding binding = unit.presenceSensor;
            byte[] table = UiUtils.byteTable;
            // Marks the unit changed only when the binding differs by equals, so allocating again
            // on the same unit fires nothing.
            if (!Objects.equals(binding, this)) {
                unit.presenceSensor = this;
                unit.markChanged(true, false);
            }
        }
    }

    @Override
    public final ControlAction copy() {
        UnitBinding result = new UnitBinding(this.owner);
        result.copyFrom(this);
        return result;
    }

    public UnitBinding(Unit owner) {
        super(owner);
    }
}
