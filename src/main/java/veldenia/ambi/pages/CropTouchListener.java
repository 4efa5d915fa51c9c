/*
 * Handles drags and taps on one Subscription item shown over a photo, working against a shared
 * PhotoViewModel. A drag moves the item only while it is the editor's selected item: each move
 * offsets its bounds by the finger position relative to the stroke view's centre, as fractions of
 * the image size, clamps them, stores them and copies size and position into the CircleStrokeView
 * before redrawing the photo. In edit mode a tap toggles which item is selected and asks the
 * editor to refresh; outside edit mode it toggles the item's target.
 */
package veldenia.ambi.pages;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import veldenia.ambi.core.view.PhotoView;
import gesture.OnViewTapListener;
import gesture.OnViewTouchListener;
import app.model.Subscription;
import app.touch.CircleStrokeView;

public final class CropTouchListener implements OnViewTapListener, OnViewTouchListener
{
    /**
     * Chooses the onViewTap case; any value other than 0 takes the same steps as 0.
     */
    public final int mode;
    /**
     * Shared with the other items' listeners; selectedItem2 in it marks the one item that can be
     * dragged.
     */
    public final PhotoViewModel editor;
    public final Subscription item;

    public CropTouchListener(PhotoViewModel cropEditorVm, Subscription item, int mode)
    {
        this.mode = mode;
        this.editor = cropEditorVm;
        this.item = item;
    }

    @Override // gesture.OnViewTouchListener
    public final boolean onViewTouch(View view, MotionEvent motionEvent)
    {
        PhotoViewModel photoViewModel = this.editor;
        // The touched view must be the item's CircleStrokeView.
        CircleStrokeView strokeView = (CircleStrokeView)view;

        Subscription subscription = photoViewModel.selectedItem2;
        Subscription subscription2 = this.item;
        // Compared by identity: only the selected item takes the event; for any other, false
        // reports it unhandled.
        if (subscription != null && subscription == subscription2) {

            // Only moves change the bounds; other actions on the selected item are still reported
            // handled.
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE)
            {
                RectF cartesianCrop = subscription2.bounds;

                float x = motionEvent.getX();
                float y = motionEvent.getY();
                int strokeViewWidth = strokeView.getWidth();

                int imageWidth = ((PhotoView) photoViewModel.binding.content).getWidth();
                int imageHeight = ((PhotoView) photoViewModel.binding.content).getHeight();

                float half = strokeViewWidth / 2.0F;
                RectF rectF = new RectF(cartesianCrop);
                // For example, a stroke view 100 wide touched at (150, 80) over an image of 1000
                // by 500 gives half = 50 and an offset of (0.1, 0.06).
                rectF.offset((x - half) / imageWidth, (y - half) / imageHeight);

                // Clamped before storing, so the item's bounds never hold the unclamped rectangle.
                PhotoPageBase.clampCrop(rectF, imageWidth, imageHeight);
                subscription2.setBounds(rectF);

                float newSize = rectF.width();
                float left = rectF.left;
                float top = rectF.top;

                // The stroke view takes the width as its size and the top-left corner as its
                // position, in the same units as the bounds.
                strokeView.sizeScale = newSize;
                strokeView.positionX = left;
                strokeView.positionY = top;
                ((PhotoView)photoViewModel.binding.content).invalidate();
                ((PhotoView)photoViewModel.binding.content).requestLayout();
            }
            return true;
        }
        return false;
    }

    @Override // gesture.OnViewTapListener
    public final boolean onViewTap(View view)
    {
        // In edit mode a tap toggles this item's selection. Otherwise it toggles the item's
        // target.
        switch (mode)
        {
            case 0:
            {
              PhotoViewModel photoViewModel = this.editor;
              if (photoViewModel.inEditMode)
              {
                  Subscription subscription = photoViewModel.selectedItem2;
                  Subscription subscription2 = this.item;
                  // Tapping the selected item clears the selection; tapping any other makes it the
                  // selected one.
                  if (subscription != null && subscription == subscription2)
                  {
                      photoViewModel.selectedItem2 = null;
                  }
                  else
                  {
                      photoViewModel.selectedItem2 = subscription2;
                  }
                  // Only the edit-mode path refreshes; toggling the target does not.
                  photoViewModel.refreshIfVisible();
              }
              else
              {
                  this.item.target.toggle();
              }
              return true;
            }
            default:
            {
                PhotoViewModel photoViewModel = this.editor;
                if (photoViewModel.inEditMode) {
                    Subscription subscription = photoViewModel.selectedItem2;
                    Subscription subscription2 = this.item;
                    if (subscription != null && subscription == subscription2) {
                        photoViewModel.selectedItem2 = null;
                    } else {
                        photoViewModel.selectedItem2 = subscription2;
                    }
                    photoViewModel.refreshIfVisible();
                } else {
                    this.item.target.toggle();
                }
                return true;
            }
        }
    }
}
