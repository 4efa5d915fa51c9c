package veldenia.ambi.pages;

import android.view.DragEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Cell;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop side of the drag that UnitGridPage starts on a row in mode 3 (handleItemTouch records the
 * row's adapter position in dragPosition). Each row gets its own listener: the row dropped on
 * keeps its position, and when the drag ends the dragged cell takes that place among the group's
 * cells, which are numbered again from 0 in their new order.
 */
public final class UnitGridDropListener implements View.OnDragListener {
    public final UnitGridPage page;
    /** Adapter position of this row once something is dropped on it; -1 until then. */
    public int dropPosition = -1;

    public UnitGridDropListener(UnitGridPage page) {
        this.page = page;
    }

    @Override
    public boolean onDrag(View target, DragEvent event) {
        RecyclerView recyclerView = (RecyclerView) page.binding.recyclerView;
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Every row but the dragged one takes part.
                return recyclerView.getChildAdapterPosition(target) != page.dragPosition;
            case DragEvent.ACTION_DRAG_ENTERED:
                BaseUnitPage.highlight(target);
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
                BaseUnitPage.clearHighlight(target);
                return true;
            case DragEvent.ACTION_DROP:
                dropPosition = recyclerView.getChildAdapterPosition(target);
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                BaseUnitPage.clearHighlight(target);
                page.endDrag();
                // Every row hears the end; only the row dropped on moves the cell, once.
                int to = dropPosition;
                dropPosition = -1;
                if (to >= 0) {
                    moveCell(page.dragPosition, to);
                }
                return true;
            default:
                return true;
        }
    }

    private void moveCell(int from, int to) {
        List cells = new ArrayList(page.getChildCells());
        if (from < 0 || from >= cells.size() || to >= cells.size() || from == to) {
            return;
        }
        cells.add(to, cells.remove(from));
        int index = 0;
        for (Cell cell : (List<Cell>) cells) {
            if (cell.position != index) {
                cell.setIndex(index, true);
            }
            index++;
        }
        page.refreshUi();
    }
}
