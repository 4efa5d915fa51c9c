/*
 * Wraps one call as a Function, and the mode selects it. Mode 0 looks up the input Unit in a Cell
 * target. Modes 1 to 3 and any other mode ask a page or fragment target whether the input Cell is
 * selected. The target must have the type its mode casts to.
 */
package veldenia.ambi.pages;

import app.model.Cell;
import app.model.Unit;

import java.util.function.Function;

public final class ModeFunction implements Function {
    public final int mode;
    public final Object target;

    public ModeFunction(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final Object apply(Object obj) {
        return this.mode != 0 ? this.mode != 1 ? this.mode != 2 ? this.mode != 3 ? ((CellListFragment) this.target).isCellSelected((Cell) obj) : ((SceneUnitSelectionPage) this.target).isCellSelected((Cell) obj) : ((SceneGroupPage) this.target).isCellSelected((Cell) obj) : ((BaseUnitPage) this.target).isCellSelected((Cell) obj) : ((Cell) this.target).findByUnit((Unit) obj);
    }
}
