package groups;

import android.view.MotionEvent;
import android.view.View;

import app.devices.items2.ItemSelectionListener;
import app.model.Cell;
import app.model.Controllable;
import gesture.DragListenerHolder;
import types.ControlTypes;

/**
 * Hands the gestures of a group row to the page's ItemSelectionListener, the group way: the
 * target is what the row controls (the group, or the picked units standing for it).
 */
public final class GroupActionSpec implements DragListenerHolder.Controller {
    public final ItemSelectionListener listener;
    public final int slot;
    public final Cell group;
    public final Controllable target;
    public final int kind;

    public GroupActionSpec(ItemSelectionListener listener, int slot, Cell group, Controllable target, int kind) {
        this.listener = listener;
        this.slot = slot;
        this.group = group;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean onSingleTapConfirmed(View view) {
        listener.onGroupTapped(target);
        return true;
    }

    @Override
    public void onLongPress(View view) {
        listener.onGroupLongPressed(target);
    }

    @Override
    public boolean onScroll(View view, MotionEvent movement) {
        return listener.handleGroupTouch(view, movement, target);
    }

    /** Rows in the editing slots (ordinals 2 and 4) take no drags. */
    @Override
    public boolean isDragEnabled() {
        int slotIndex = ControlTypes.ordinal(slot);
        return slotIndex != 2 && slotIndex != 4;
    }
}
