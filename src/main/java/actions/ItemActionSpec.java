package actions;

import android.view.MotionEvent;
import android.view.View;

import app.devices.items2.ItemSelectionListener;
import app.model.Controllable;
import app.model.Unit;
import gesture.DragListenerHolder;
import types.ControlTypes;

/**
 * Hands the gestures of one list row to the page's ItemSelectionListener. Kind 7 is a unit row;
 * kinds 5 (all units) and 6 (nearby units) are rows that stand for a set of units and go the group
 * way.
 */
public final class ItemActionSpec implements DragListenerHolder.Controller {
    public final ItemSelectionListener listener;
    public final Controllable target;
    public final int slot;
    public final int kind;

    public ItemActionSpec(ItemSelectionListener listener, Controllable target, int slot, int kind) {
        this.listener = listener;
        this.target = target;
        this.slot = slot;
        this.kind = kind;
    }

    @Override
    public boolean onSingleTapConfirmed(View view) {
        if (kind == 7) {
            listener.onItemTapped((Unit) target);
        } else {
            listener.onGroupTapped(target);
        }
        return true;
    }

    /** A double tap on a unit row goes to the page's unit menu; other rows decline it. */
    @Override
    public boolean onDoubleTap(View view) {
        return kind == 7 && listener.onUnitMenu(view, (Unit) target);
    }

    @Override
    public void onLongPress(View view) {
        if (kind == 7) {
            listener.onItemLongPressed(view, (Unit) target);
        } else {
            listener.onGroupLongPressed(target);
        }
    }

    @Override
    public boolean onScroll(View view, MotionEvent movement) {
        if (kind == 7) {
            return listener.handleItemTouch(view, movement, (Unit) target);
        }
        return listener.handleGroupTouch(view, movement, target);
    }

    /** Rows in the editing slots (ordinals 2 and 4, where the selection boxes show) take no drags. */
    @Override
    public boolean isDragEnabled() {
        int slotIndex = ControlTypes.ordinal(slot);
        return slotIndex != 2 && slotIndex != 4;
    }
}
