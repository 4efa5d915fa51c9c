package app.devices.items2;

import android.view.MotionEvent;
import android.view.View;

import app.model.Cell;
import app.model.Controllable;
import app.model.Unit;
import model.Network2;

/**
 * What the gestures on the rows of a cell list reach: unit rows (tap, long press, touch), group
 * rows (tap, long press, touch) and a hold on a cell. A page that takes no hold declines it.
 */
public interface ItemSelectionListener {
    void onItemTapped(Unit unit);

    boolean onItemLongPressed(View view, Unit unit);

    boolean handleItemTouch(View view, MotionEvent event, Unit unit);

    void onGroupTapped(Controllable group);

    void onGroupLongPressed(Controllable group);

    boolean handleGroupTouch(View view, MotionEvent event, Controllable group);

    default boolean onItemHold(View view, Cell cell) {
        return false;
    }

    /** A double tap on a unit row. A page that takes none declines it. */
    default boolean onUnitMenu(View view, Unit unit) {
        return false;
    }

    /** A tap on a network's root row; by default the group way. */
    default void onNetworkTap(Network2 network) {
        onGroupTapped(network);
    }

    /** A double tap on a network's root row. A page that takes none declines it. */
    default boolean onNetworkOpened(Network2 network) {
        return false;
    }
}
