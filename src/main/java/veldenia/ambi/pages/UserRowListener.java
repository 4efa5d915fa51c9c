/*
 * Gesture listener tied to one Unit on a PhotoGalleryPage. Touches feed the page's drag handling,
 * and a long press opens the activity's controls for that unit. A tap reports whether the page
 * treats the unit as selectable, with the same result for every kind.
 */
package veldenia.ambi.pages;

import android.view.MotionEvent;
import android.view.View;

import app.model.Unit;

import veldenia.ambi.ui.Casa;

import gesture.OnViewTapListener;
import gesture.OnViewTouchListener;
import gesture.TouchListener;

import java.util.concurrent.atomic.AtomicInteger;

public final class UserRowListener implements OnViewTapListener, TouchListener, OnViewTouchListener {
    public final int kind;
    public final PhotoGalleryPage page;
    public final Unit item;

    public UserRowListener(PhotoGalleryPage page, Unit item, int kind) {
        this.kind = kind;
        this.page = page;
        this.item = item;
    }

    @Override
    public boolean onViewTouch(View v, MotionEvent event) {
        AtomicInteger counter = PhotoGalleryPage.counter;
        // Hands the raw event and this row's unit to the page and passes the page's result
        // straight back.
        return page.handleDragTouch(event, item);
    }

    @Override
    public void onLongPress() {
        AtomicInteger counter = PhotoGalleryPage.counter;
        ((Casa)page.requireActivity()).ui.showControls(item, 1, null);
    }

    @Override
    public boolean onViewTap(View v) {
        Unit item = this.item;
        PhotoGalleryPage page = this.page;
        switch (kind) {
            case 0:
                AtomicInteger counter = PhotoGalleryPage.counter;
                return page.isUnitSelectable(item);
            default:
                AtomicInteger counter2 = PhotoGalleryPage.counter;
                return page.isUnitSelectable(item);
        }
    }
}
