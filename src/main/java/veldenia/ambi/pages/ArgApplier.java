/*
 * Adapts a fixed Unit into a Function: apply casts its argument to Cell and returns that cell's
 * findByUnit result for the stored unit. Every kind value runs the same call, so kind never
 * changes the result.
 */
package veldenia.ambi.pages;

import app.model.Cell;
import app.model.Unit;

import java.util.function.Function;

public final class ArgApplier implements Function {
    public final int kind;
    public final Unit unit;

    public ArgApplier(int i, Unit unit) {
        this.kind = i;
        this.unit = unit;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return ((Cell) obj).findByUnit(this.unit);
            case 1:
                return ((Cell) obj).findByUnit(this.unit);
            default:
                return ((Cell) obj).findByUnit(this.unit);
        }
    }
}
