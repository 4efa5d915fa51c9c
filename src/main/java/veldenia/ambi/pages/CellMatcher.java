/*
 * Tests an object against one fixed Unit by reference: mode 0 compares the object itself, mode 1
 * compares a Cell's unit and rejects null, and any other mode compares a Cell's unit without a
 * null check.
 */
package veldenia.ambi.pages;

import app.model.Cell;
import app.model.Unit;

import java.util.function.Predicate;

public final class CellMatcher implements Predicate {
    public final int mode;
    public final Unit unit;

    public CellMatcher(int i, Unit unit) {
        this.mode = i;
        this.unit = unit;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        Unit unit = this.unit;
        switch (this.mode) {
            case 0:
                return (Unit) obj == unit;
            case 1:
                Cell cell = (Cell) obj;
                return cell != null && cell.unit == unit;
            default:
                return ((Cell) obj).unit == unit;
        }
    }
}
