/*
 * Turns touches on an EditPage's list into ItemSelectionListener calls. A confirmed single tap
 * reports the page's edited cell together with the list. A long press reports the same cell as a
 * group long press. onDown returns true so the detector keeps following the gesture, while double
 * taps and scrolls are declined by returning false.
 */
package veldenia.ambi.pages;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import app.devices.items2.ItemSelectionListener;
import app.model.Cell;

public final class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final EditPage page;
    public final ItemSelectionListener callback;

    public PageGestureListener(EditPage page, ItemSelectionListener callback) {
        super();
        this.page = page;
        this.callback = callback;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        EditPage page = this.page;
        Object recyclerView = page.binding.recyclerView;
        Cell cell = page.getRootCell();
        this.callback.onGroupLongPressed(cell);
    }

    @Override
    public final boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        EditPage page = this.page;
        RecyclerView recyclerView = (RecyclerView) page.binding.recyclerView;
        Cell cell = page.getRootCell();
        // The listener's return value is passed back to the detector as whether the tap was
        // consumed.
        return this.callback.onItemHold(recyclerView, cell);
    }
}
