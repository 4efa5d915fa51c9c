/*
 * A ControlAction that occupies one slot of its unit's pushButtons array, chosen by its index.
 * copy duplicates it under the same owner, and allocateId moves it to a unit and places it in that
 * unit's slot.
 */
package app.model;

import java.util.Objects;

import veldenia.ambi.util.UiUtils;

public final class IndexedSlot extends ControlAction {

    public IndexedSlot(Unit unit) {
        super(unit);
    }

    public IndexedSlot(Unit unit, ControlActionType type) {
        super(unit, type);
    }

    @Override
    public final ControlAction copy() {
        IndexedSlot action = new IndexedSlot(this.owner);
        action.copyFrom(this);
        return action;
    }

    @Override
    public final void allocateId(Unit unit) {
        super.allocateId(unit);
        this.owner = unit;
        if (unit == null) {
            return;
        }
        byte[] bytes = UiUtils.EMPTY_BYTES;
        int i = this.index;
        if (i < 0) {
            return;
        }
        IndexedSlot[] indexedSlotArr = unit.pushButtons;
        if (i < indexedSlotArr.length) {
            IndexedSlot t = indexedSlotArr[i];
            // The equality check avoids marking a unit as changed when its slot already holds an
            // equal action.
            if (!Objects.equals(t, this)) {
                indexedSlotArr[i] = this;
                unit.markChanged(true, true);
            }
        }
    }

}
