/*
 * Tests an object against a target, with kind choosing both the rule and the types. The rules are:
 * a cell in the edit page's last group, the very same network or fixture, a cell allowed by the
 * unit page's selection mode, or a unit that belongs to the selection's scene.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.model.Scene;
import app.model.Cell;
import app.model.CellType;
import app.model.Fixture;
import app.model.Unit;

import java.util.function.Predicate;

public final class FilterPredicate implements Predicate {
    /**
     * The object and target must have the types of their case, or the cast throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;

    public FilterPredicate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean test(Object obj) {
        switch (kind) {
            case 0:
                // lastId is unboxed, so a null lastId throws NullPointerException.
                return ((Cell) obj).groupId == ((EditPage) target).lastId.intValue();
            case 1:
                // Cases 1 and 2 compare references, not equals.
                return (Network2) obj == (Network2) target;
            case 2:
                return ((Fixture) obj) == ((Fixture) target);
            case 3: {
                Cell cell = (Cell) obj;
                BaseUnitPage baseUnitPage = (BaseUnitPage) target;
                CellType cellType = cell.cellType;
                // A nearby-units cell passes only when isSingleSelect is set, and an all-units
                // cell only when isMultiSelect is set. Cells of any other type always pass.
                return cellType != CellType.CellTypeNearbyUnits && cellType != CellType.CellTypeAllUnits
                        || cellType == CellType.CellTypeNearbyUnits && baseUnitPage.isSingleSelect
                        || cellType == CellType.CellTypeAllUnits && baseUnitPage.isMultiSelect;
            }
            // Taken for any kind outside 0 to 3.
            default:
                return ((Scene) ((SceneUnitSelectionPage) target).selectionState.scene).hasMember((Unit) obj);
        }
    }
}
