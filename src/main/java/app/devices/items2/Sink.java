package app.devices.items2;

import android.view.View;

/**
 * Receives the drag events of the rows of a cell list (onDrag; true keeps the events coming).
 * ItemFactory takes it, like DragHandler, as the rows' View.OnDragListener.
 */
public interface Sink extends View.OnDragListener {
}
