package veldenia.ambi.pages;

import android.view.DragEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.ScanCallbackTask;

/**
 * Drag listener of two pages, chosen by kind.
 * <ul>
 * <li>0: the name field of an EditPage. It takes no drops, so nothing dragged over the page lands
 * in the name as text.</li>
 * <li>1: a scene cell of the SceneGridPage in edit mode. A scene dragged onto another cell takes
 * that cell's place in the network's scene order once the drag ends.</li>
 * </ul>
 */
public final class DragHandler implements View.OnDragListener {
    public final int kind;
    public final BaseScreenFragment page;

    public DragHandler(BaseScreenFragment page, int kind) {
        this.kind = kind;
        this.page = page;
    }

    @Override
    public boolean onDrag(View target, DragEvent event) {
        if (this.kind == 0) {
            return false;
        }
        SceneGridPage grid = (SceneGridPage) this.page;
        RecyclerView recyclerView = (RecyclerView) grid.binding.recyclerView;
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Every cell but the dragged one takes part.
                return recyclerView.getChildAdapterPosition(target) != grid.dragPosition;
            case DragEvent.ACTION_DRAG_ENTERED:
                BaseUnitPage.highlight(target);
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
                BaseUnitPage.clearHighlight(target);
                return true;
            case DragEvent.ACTION_DROP:
                // The drop only records the move; it runs when the drag ends. Site scenes keep
                // the order of their networks.
                if (grid.scene != null) {
                    grid.touchHelper = new ScanCallbackTask(grid, grid.getSelectedItems(), recyclerView.getChildAdapterPosition(target), 3);
                }
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                BaseUnitPage.clearHighlight(target);
                if (grid.dragView != null) {
                    grid.dragView.setVisibility(View.VISIBLE);
                    grid.dragView = null;
                }
                // Each cell hears the end; the recorded move runs once.
                ScanCallbackTask move = grid.touchHelper;
                if (move != null) {
                    grid.touchHelper = null;
                    move.run();
                    grid.scene.notifyChanged();
                    grid.refresh();
                }
                return true;
            default:
                return true;
        }
    }
}
