/*
 * Renders one gallery photo row. createView inflates the layout, checks for the photo view and
 * label and stores them in the binding field that bind relies on, so it must run first. bind sets
 * the label, the photo's button and gesture handling, the placeholder image and the transition
 * name, routes touches from the root to the image, and rebuilds the overlay of shape views from
 * the item's shape list.
 */
package veldenia.ambi.ui.main.gallery.renderer;


import app.photo.PhotoButtonListener;

import app.messaging.GenericItemBinding;

import androidx.core.view.ViewCompat;

import app.touch.CircleStrokeView;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import veldenia.ambi.core.view.FontFitTextView;
import veldenia.ambi.core.view.PhotoView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.gallery.items.PhotoItem;

import java.util.List;

import app.state.ColorState;

import app.check.ViewFinder;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class PhotoRenderer extends Renderer<PhotoItem> {
    public GenericItemBinding binding;

    @Override
    public final void bind(ViewHolder viewHolder, Object obj) {
        PhotoItem item = (PhotoItem) obj;
        // A null or empty photo label hides the label with GONE.
        String str = item.photo.label;
        if (!TextUtils.isEmpty(str)) {
            ((FontFitTextView) binding.label).setText(str);
            ((FontFitTextView) binding.label).setVisibility( View.VISIBLE);
        }
        else {
            ((FontFitTextView) binding.label).setVisibility( View.GONE);
        }
        ((PhotoView) binding.image).setButtonVisibility(item.buttonVisible);
        ((PhotoView) binding.image).setButtonAlignment(item.buttonAlignment);
        ((PhotoView) binding.image).setButtonListener(new PhotoButtonListener(0, item));
        ConstraintLayout constraintLayout = (ConstraintLayout) binding.root;
        PhotoView photoView = (PhotoView) binding.image;
        // Route touches within the image's bounds from the root layout to the image.
        Rect rect = new Rect();
        ((ImageView) photoView.binding.image).getDrawingRect(rect);
        // The drawing rect is in the image's own coordinates; offsetting it into the root's
        // coordinates matches what TouchDelegate expects for the delegate's bounds.
        constraintLayout.offsetDescendantRectToMyCoords((ImageView) photoView.binding.image, rect);
        constraintLayout.setTouchDelegate(new TouchDelegate(rect, (ImageView) photoView.binding.image));
        ((PhotoView) binding.image).setGestureListener(item.gestureListener);
        ((PhotoView) binding.image).setImage(item.photo.key.getPlaceholder());
        // For example index 3 and label "Hall" give "3:Hall"; a null label yields "3:null".
        ViewCompat.setTransitionName((PhotoView) binding.image, item.photo.index + ":" + item.photo.label);
        ((FrameLayout) ((PhotoView) binding.image).binding.overlay).removeAllViews();
        // Restart shape numbering before the shapes are added again.
        PhotoView.nextShapeId.set(0);
        // The unchecked cast requires the list to hold only ColorState values, otherwise iteration
        // throws ClassCastException. Each entry maps red to size, green and blue to position,
        // minLevel to stroke width, maxLevel to stroke color, steps to fill color, enabled to
        // selection and source to the gesture handler.
        for (ColorState colorState : (List<ColorState>) item.shapes) {
            CircleStrokeView shapeView = ((PhotoView) binding.image).createShapeView();
            shapeView.sizeScale = colorState.red;
            shapeView.positionX = colorState.green;
            shapeView.positionY = colorState.blue;
            shapeView.setStrokeWidth(colorState.minLevel);
            shapeView.setStrokeColor(colorState.maxLevel);
            shapeView.setFillColor(colorState.steps);
            shapeView.setSelected(colorState.enabled);
            shapeView.setGestureListener(colorState.source);
            ((FrameLayout) ((PhotoView) binding.image).binding.overlay).addView(shapeView);
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        // Inflated without attaching, since the list attaches the returned view; i records the id
        // under check for the error message.
        View inflate = inflater.inflate(2131492961, viewGroup, false);
        int i = 2131297324;
        PhotoView photoView = (PhotoView) ViewFinder.findView(inflate, 2131297324);
        if (photoView != null) {
            i = 2131297328;
            FontFitTextView fontFitTextView = (FontFitTextView) ViewFinder.findView(inflate, 2131297328);
            if (fontFitTextView != null) {
                ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
                binding = new GenericItemBinding(constraintLayout, photoView, fontFitTextView, 7);
                return constraintLayout;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

}
