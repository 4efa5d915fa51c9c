/*
 * Connects one photo cell of a PhotoGalleryPage to gesture callbacks. Touches go to the page's
 * drag handling. A long press opens the activity UI's controls for that photo. A tap goes to the
 * page's photo click handler.
 */
package veldenia.ambi.pages;

import android.view.MotionEvent;
import android.view.View;

import app.model.Photo;
import gesture.OnViewTapListener;
import gesture.OnViewTouchListener;
import gesture.TouchListener;

import veldenia.ambi.ui.Casa;

public final class CellTouchListener implements TouchListener, OnViewTouchListener, OnViewTapListener {
    public final PhotoGalleryPage page;
    public final Photo cell;
    /**
     * Set by the creator and switched on in onViewTap, though each value reaches the same click
     * handler.
     */
    public final int kind;

    public CellTouchListener(PhotoGalleryPage page, Photo cell, int kind) {
        this.kind = kind;
        this.page = page;
        this.cell = cell;
    }

    @Override
    public boolean onViewTouch(View view, MotionEvent event) {
        // Returns the page's own result, so the page decides whether the touch is consumed.
        return this.page.handleDragTouch(event, this.cell);
    }

    @Override
    public void onLongPress() {
        ((Casa) this.page.requireActivity()).ui.showControls(this.cell, 1, null);
    }

    @Override
    public boolean onViewTap(View v) {
        Photo cell = this.cell;
        PhotoGalleryPage page = this.page;
        switch (this.kind) {
            case 2:
                page.onPhotoItemClick(v, cell);
                return true;
            default:
                page.onPhotoItemClick(v, cell);
                return true;
        }
    }
}
