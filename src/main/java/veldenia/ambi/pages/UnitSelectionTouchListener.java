/*
 * Routes touches on a photo page to one unit. A touch is consumed and passed to onTouchDevice only
 * when a unit linked to this unit passes NodeFilter(8), and a long press opens the unit.
 */
package veldenia.ambi.pages;

import android.view.MotionEvent;
import android.view.View;

import filters.NodeFilter;
import app.model.Unit;
import gesture.OnViewTouchListener;
import gesture.TouchListener;

import java.util.Collection;

public final class UnitSelectionTouchListener implements TouchListener, OnViewTouchListener {
    public final BigPhotoPage owner;
    public final Unit unit;

    public UnitSelectionTouchListener(BigPhotoPage bigPhotoPage, Unit unit) {
        this.owner = bigPhotoPage;
        this.unit = unit;
    }

    @Override
    public boolean onViewTouch(View view, MotionEvent motionEvent) {
        BigPhotoPage bigPhotoPage = this.owner;
        Unit unit = this.unit;

        Collection linkedSensor = unit.getUnits();

        if (!linkedSensor.isEmpty()) {
            if (linkedSensor.stream().anyMatch(new NodeFilter(8))) {
                bigPhotoPage.onTouchDevice(motionEvent, unit);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLongPress() {
        BigPhotoPage bigPhotoPage = this.owner;
        // A long press opens the stored unit directly, whatever units it links.
        bigPhotoPage.openDevice(this.unit);
    }
}
