/*
 * Handles drag-and-drop reordering of the cells in a CellListFragment's RecyclerView, and
 * refreshes the page on a matching network result. The drag listener reads the fragment's
 * dragPosition and child cell list. It classifies each hover and drop through getDropMode. On drop
 * it only records a CellSwapTask in the fragment's pendingSwap field, and that task runs when the
 * drag ends, so endDrag always runs before the swap.
 */
package veldenia.ambi.pages;

import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.devices.items2.Sink;
import app.model.Cell;
import app.cloud.network.ResultCallback;

import veldenia.ambi.core.view.RoundedImageView;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.List;

public final class ReorderDragListener2 implements ResultCallback, Sink {
    public final CellListFragment page;

    public ReorderDragListener2(CellListFragment page) {
        this.page = page;
    }

    /**
     * Only result kind 8 refreshes the page; any other kind does nothing beyond the implicit null
     * check on the page.
     */
    @Override // network.ResultCallback
    public void onResult(int kind, Object data) {
        BaseUnitPage baseUnitPage = this.page;
        if (kind == 8) {
            baseUnitPage.refreshUi();
        } else {
            baseUnitPage.getClass();
        }
    }

    @Override // app.devices.items2.Sink
    public boolean onDrag(View target, DragEvent event) {
        CellListFragment cellListFragment = this.page;
        cellListFragment.getClass();
        switch (event.getAction()) {
            // ACTION_DRAG_STARTED: returning false for the dragged cell's own position means that
            // cell gets no location or drop events for this drag.
            case 1:
                // A drag is only accepted by cells other than the dragged one
                int a = ((RecyclerView) cellListFragment.binding.recyclerView).getChildAdapterPosition(target);
                if (cellListFragment.dragPosition != a) {
                    return true;
                }
                return false;
            // ACTION_DRAG_LOCATION: the drop mode is recomputed on every pointer move, so the
            // overlay follows the pointer between zones of the same cell.
            case 2:
                int a2 = ((RecyclerView) cellListFragment.binding.recyclerView).getChildAdapterPosition(target);
                List<Cell> children = cellListFragment.getChildCells();
                int mode = CellListFragment.getDropMode(children.get(cellListFragment.dragPosition), children.get(a2), target, event.getX(), event.getY());
                if (mode == 2 || mode == 3) {
                    RoundedImageView imageView = (RoundedImageView) target.findViewById(2131297783);
                    if (imageView != null) {
                        Drawable frame = imageView.getBackground();
                        Drawable swap = UiUtils.getDrawable(((Casa) cellListFragment.requireActivity()).getResources(), 2131231135);
                        swap.setBounds(0, 0, imageView.getWidth(), imageView.getHeight());
                        // Clearing first keeps repeated location events from stacking drawables;
                        // the background frame is re-added under the swap drawable so the cell
                        // keeps its frame.
                        imageView.getOverlay().clear();
                        imageView.getOverlay().add(frame);
                        imageView.getOverlay().add(swap);
                    }
                } else {
                    // Any other drop mode shows the frame alone, which removes a swap drawable
                    // left by an earlier move.
                    RoundedImageView imageView2 = (RoundedImageView) target.findViewById(2131297783);
                    if (imageView2 != null) {
                        Drawable frame2 = imageView2.getBackground();
                        imageView2.getOverlay().clear();
                        imageView2.getOverlay().add(frame2);
                    }
                }
                return true;
            // ACTION_DROP: the drop mode, the list and both cells are captured now, but the swap
            // itself waits until ACTION_DRAG_ENDED.
            case 3:
                int a3 = ((RecyclerView) cellListFragment.binding.recyclerView).getChildAdapterPosition(target);
                List<Cell> children2 = cellListFragment.getChildCells();
                Cell source = children2.get(cellListFragment.dragPosition);
                Cell drop2 = children2.get(a3);
                int right = CellListFragment.getDropMode(source, drop2, target, event.getX(), event.getY());
                cellListFragment.pendingSwap = new CellSwapTask(cellListFragment, right, children2, a3, source, drop2);
                return true;
            // ACTION_DRAG_ENDED reaches every listening cell; the first one to find a pending task
            // runs it and clears the field, so the swap happens once and after endDrag.
            case 4:
                BaseUnitPage.clearHighlight(target);
                cellListFragment.endDrag();
                CellSwapTask task = cellListFragment.pendingSwap;
                if (task != null) {
                    task.run();
                    cellListFragment.pendingSwap = null;
                    return true;
                }
                return true;
            // ACTION_DRAG_ENTERED and ACTION_DRAG_EXITED only toggle the hover highlight.
            case 5:
                BaseUnitPage.highlight(target);
                return true;
            case 6:
                BaseUnitPage.clearHighlight(target);
                return true;
            default:
                return false;
        }
    }
}
