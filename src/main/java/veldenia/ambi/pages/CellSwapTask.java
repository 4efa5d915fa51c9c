/*
 * Carries out one drop in a cell list once a drag ends, chosen by the ControlTypes ordinal of the
 * mode. Ordinal 0 only reorders the backing list. Ordinal 1 nests the dragged cell inside the
 * target and renumbers the target's children. Ordinal 2 wraps both cells in a new named group that
 * takes the target's place. Any other ordinal does nothing.
 */
package veldenia.ambi.pages;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.model.Cell;
import app.model.CellType;
import types.ControlTypes;

import java.util.ArrayList;
import java.util.List;

public final class CellSwapTask implements Runnable {
    public final CellListFragment fragment;
    public final int mode;
    public final List items;
    public final int toIndex;
    public final Cell moved;
    public final Cell target;

    public CellSwapTask(CellListFragment cellListFragment, int i, List list, int i2, Cell cell, Cell cell2) {
        this.fragment = cellListFragment;
        this.mode = i;
        this.items = list;
        this.toIndex = i2;
        this.moved = cell;
        this.target = cell2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CellListFragment cellListFragment = this.fragment;
        int i = this.mode;
        // Ordinal 0 skips the cell model and moves the list entry from the fragment's dragPosition
        // to toIndex.
        int c = ControlTypes.ordinalOf(i);
        if (c != 0) {
            Cell cell = this.target;
            Cell cell2 = this.moved;
            if (c == 1) {
                // move the cell into the target group, in front of or behind its children
                cell2.removeFromParent(true);
                int i2 = 0;
                // If the dragged cell sat above the target, it becomes child 0 and the existing
                // children are numbered from 1. Otherwise it is appended at childCount and the
                // children keep 0 onward. Example: the target has 3 children and the dragged cell
                // is below it, so it gets index 3 and the children stay 0, 1, 2.
                if (cell2.position < cell.position) {
                    i2 = 1;
                }
                cell2.setIndex(i2 == 0 ? cell.childCount() : 0, true);
                int i3 = i2;
                for (Cell child : cell.childList()) {
                    // Only children whose position is out of step are re-indexed.
                    if (child.position != i3) {
                        child.setIndex(i3, true);
                    }
                    i3++;
                }
                cell.addChild(cell2, true);
                return;
            }
            if (c != 2) {
                return;
            }
            // put both cells into a new group at the target's place
            Cell cell3 = cell.parent;
            Cell cell4 = new Cell(cellListFragment.network, CellType.CellTypeGroup);
            // The group copies the target's position while the target still holds it, so the group
            // lands in the target's old slot.
            cell4.setIndex(cell.position, true);
            cell2.removeFromParent(true);
            cell.removeFromParent(true);
            // Whichever cell was higher in the list becomes child 0, which keeps their order
            // inside the group.
            if (cell2.position < cell.position) {
                cell2.setIndex(0, true);
                cell.setIndex(1, true);
            } else {
                cell.setIndex(0, true);
                cell2.setIndex(1, true);
            }
            cell4.addChild(cell2, true);
            cell4.addChild(cell, true);
            cell4.setName(UiUtils.getString((Casa) cellListFragment.requireActivity(), 2131821516));
            cell3.addChild(cell4, true);
            return;
        }
        UiUtils.moveItem(this.items, cellListFragment.dragPosition, this.toIndex);
    }
}
