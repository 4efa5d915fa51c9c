/*
 * Touch listener for a photo page. A touch is handed to onTouchDevice and reported handled only
 * when the project has units and at least one matches NodeFilter(8). A long press opens the device
 * view for the page's project.
 */
package veldenia.ambi.pages;

import android.view.MotionEvent;
import android.view.View;

import filters.NodeFilter;
import app.model.Photo;
import gesture.OnViewTouchListener;
import gesture.TouchListener;

import java.util.ArrayList;
import java.util.Collection;

public final class TouchSelectionHandler implements TouchListener, OnViewTouchListener {
    public final PhotoViewModel page;

    public TouchSelectionHandler(PhotoViewModel photoViewModel) {
        this.page = photoViewModel;
    }

    @Override
    public boolean onViewTouch(View view, MotionEvent motionEvent) {
        PhotoPageBase photoPageBase = this.page;
        Photo photo = photoPageBase.project;
        Collection selectedItems = photo.getUnits();
        // The cast expects getUnits to return an ArrayList. The same boolean decides whether the
        // touch is forwarded and is the value returned, so a project with no matching unit reports
        // the touch as unhandled.
        boolean z = !((ArrayList) selectedItems).isEmpty() && selectedItems.stream().anyMatch(new NodeFilter(8));
        if (z) {
            photoPageBase.onTouchDevice(motionEvent, photo);
        }
        return z;
    }

    @Override
    public void onLongPress() {
        PhotoPageBase photoPageBase = this.page;
        // A long press always opens the device for the current project.
        photoPageBase.openDevice(photoPageBase.project);
    }
}
