package veldenia.ambi.pages;

import android.view.MotionEvent;
import android.view.View;

import filters.NodeFilter;
import app.model.Unit;
import gesture.OnViewTouchListener;
import gesture.TouchListener;

import java.util.Collection;

/**
 * Drag and long press on one unit's circle in the photo viewer: a drag over a unit with a
 * dimmable member feeds the touch controller, a long press opens the unit's controls.
 */
public final class PageTouchHandler implements TouchListener, OnViewTouchListener {
    public final PhotoViewModel owner;
    public final Unit unit;

    public PageTouchHandler(PhotoViewModel page, Unit unit) {
        this.owner = page;
        this.unit = unit;
    }

    @Override
    public boolean onViewTouch(View view, MotionEvent motionEvent) {
        // A circle without a unit, or whose units have nothing dimmable, leaves the touch alone.
        if (this.unit == null) {
            return false;
        }
        Collection units = this.unit.getUnits();
        if (!units.isEmpty() && units.stream().anyMatch(new NodeFilter(8))) {
            this.owner.onTouchDevice(motionEvent, this.unit);
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress() {
        if (this.unit != null) {
            this.owner.openDevice(this.unit);
        }
    }
}
