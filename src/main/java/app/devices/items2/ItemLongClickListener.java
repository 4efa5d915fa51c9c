package app.devices.items2;

import android.view.View;

import app.model.Cell;
import app.model.Unit;
import app.recyclerview.ViewBinder;
import model.Network2;

/**
 * Takes the clicks on the button of a row: ItemClickListener hands it the view and the row's item
 * through bindView (kind 19 a group cell, 20 a network, 21 a unit). A page declines the rows it
 * does not open.
 */
public interface ItemLongClickListener extends ViewBinder {
    default boolean openCellDetails(View view, Cell cell) {
        return false;
    }

    default boolean openSubPage(Network2 network) {
        return false;
    }

    void removeItem(Unit unit);

    /** Taking a network out of the page's site, after the admin role; no row button asks for it yet. */
    default void requestAdminAction(Network2 network) {
    }

    /** Dissolving a group cell into its parent; no row button asks for it yet. */
    default void reorderItems(Cell cell) {
    }

    @Override
    default void bindView(View view, Object item) {
        if (item instanceof Cell) {
            // The page opened moves in from the row's tile, which carries the cell's transition name.
            View tile = view;
            while (tile != null && androidx.core.view.ViewCompat.getTransitionName(tile) == null) {
                tile = tile.getParent() instanceof View ? (View) tile.getParent() : null;
            }
            openCellDetails(tile, (Cell) item);
        } else if (item instanceof Network2) {
            openSubPage((Network2) item);
        } else if (item instanceof Unit) {
            removeItem((Unit) item);
        }
    }
}
