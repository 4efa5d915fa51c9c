/*
 * Routes touches on a photo page to that page's project. A touch is consumed and passed to
 * onTouchDevice only when a unit of the project passes NodeFilter(8), and a long press opens the
 * project.
 */
package veldenia.ambi.pages;

import android.view.MotionEvent;
import android.view.View;

import filters.NodeFilter;
import app.model.Photo;
import gesture.OnViewTouchListener;
import gesture.TouchListener;

import java.util.Collection;

public final class SelectionTouchListener implements TouchListener, OnViewTouchListener {
    public final BigPhotoPage owner;

    public SelectionTouchListener(BigPhotoPage bigPhotoPage) {
        this.owner = bigPhotoPage;
    }

    @Override
    public boolean onViewTouch(View view, MotionEvent motionEvent) {
        BigPhotoPage bigPhotoPage = this.owner;

        Photo photoProject = bigPhotoPage.project;
        Collection selectedUnits = photoProject.getUnits();

        if (!selectedUnits.isEmpty()) {
            if (selectedUnits.stream().anyMatch(new NodeFilter(8))) {
                bigPhotoPage.onTouchDevice(motionEvent, photoProject);
                return true;
            }
        }
        // Returning false reports the touch as not handled, which happens for an empty project or
        // one with no matching unit.
        return false;
    }

    @Override
    public void onLongPress() {
        BigPhotoPage bigPhotoPage = this.owner;
        // On a long press, the whole project is opened rather than a single unit.
        bigPhotoPage.openDevice(bigPhotoPage.project);
    }
}
