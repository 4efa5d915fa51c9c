/*
 * Shared base for pages that show a project photo above a list; subclasses supply setupList and
 * drawPhotoShapes. createChildView inflates the layout and requires both the photo view and the
 * list. The page registers with the activity's domain only while resumed. Redraws are posted to
 * the UI thread as PageTask4 kind 0 through refreshIfVisible, and goBack navigates back and then
 * posts kind 1. Touches on device shapes open controls or drive the Occhio page, and clampCrop
 * fits a crop rectangle that is square in image pixels.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.MappingFunction;
import app.check.ViewFinder;
import app.devices.items2.ItemFactory;
import app.messaging.GenericItemBinding;
import app.model.CellType;
import app.model.Controllable;
import app.model.Photo;
import app.ui.listeners2.SceneItemFactory;
import app.ui.listeners2.Shape;
import androidx.core.view.ViewCompat;

import veldenia.ambi.core.view.PhotoView;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.AbstractMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class PhotoPageBase extends BaseScreenFragment {

    public GenericItemBinding binding;
    /**
     * Lookup tables from CellType and Shape to item factories, built once per page instance;
     * Collectors.toMap throws if two entries map to the same key.
     */
    public final Map cellTypeMap = (Map) Stream.of(
        new AbstractMap.SimpleImmutableEntry(CellType.CellTypeRoot, new ItemFactory(3)),
        new AbstractMap.SimpleImmutableEntry(CellType.CellTypeUnit, new ItemFactory(4)),
        new AbstractMap.SimpleImmutableEntry(CellType.CellTypeAllUnits, new ItemFactory(0)),
        new AbstractMap.SimpleImmutableEntry(CellType.CellTypeNearbyUnits, new ItemFactory(2)),
        new AbstractMap.SimpleImmutableEntry(CellType.CellTypeGroup, new ItemFactory(1))
    ).collect(Collectors.toMap(new MappingFunction(12), new MappingFunction(13)));

    public final Map shapeMap = (Map) Stream.of(
        new AbstractMap.SimpleImmutableEntry(Shape.ROUND, new SceneItemFactory(0)),
        new AbstractMap.SimpleImmutableEntry(Shape.SQUARE, new SceneItemFactory(1))
    ).collect(Collectors.toMap(new MappingFunction(14), new MappingFunction(15)));

    /**
     * project supplies the placeholder image and controls drawn by subclasses; selectedItem is the
     * network whose description titles BigPhotoPage.
     */
    public Photo project;
    public Network2 selectedItem;

    // Keeps the normalized crop rectangle inside the unit square, with a minimum width of 0.08
    public static void clampCrop(RectF rect, int imageWidth, int imageHeight) {
        float width = rect.width();

        // Width is clamped to 0.08..1.0 first; left and right are then fitted inside 0..1 by
        // sliding the rectangle while keeping that width.
        if (width < 0.08) {
            width = 0.08f;
        } else if (width > 1.0f) {
            width = 1.0f;
        }

        if (rect.left < 0.0f) {
            rect.left = 0.0f;
            rect.right = Math.min(width, 1.0f);
        } else {
            float right = rect.left + width;
            if (right > 1.0f) {
                rect.left = Math.max(0.0f, 1.0f - width);
                rect.right = 1.0f;
            } else {
                rect.right = right;
            }
        }

        if (rect.top < 0.0f) {
            rect.top = 0.0f;
            // With a negative top the rectangle starts at 0. If the square is taller than the
            // image, the width shrinks to imageHeight / imageWidth, so the height is exactly 1.
            rect.bottom = width * imageWidth / imageHeight;
            if (rect.bottom > 1.0f) {
                float adjustedWidth = 1.0f * imageHeight / imageWidth;
                rect.right = rect.left + adjustedWidth;
                rect.bottom = 1.0f;
            }
        } else {
            // Normalised height = width * imageWidth / imageHeight. E.g. width 0.3 on a 200x100
            // image is 60 px, so 0.6 tall. With top 0.2 the bottom is 0.8; top 0.5 would pass the
            // bottom edge, so top moves to 0.4 and bottom to 1.0.
            float scaledWidth = width * imageWidth;
            float scaledHeight = imageHeight;
            float totalHeight = scaledWidth + rect.top * scaledHeight;

            if (totalHeight > scaledHeight) {
                rect.top = 1.0f - scaledWidth / scaledHeight;
                // If even top 0 cannot fit the height, the width is reduced to imageHeight /
                // imageWidth in the same way.
                if (rect.top < 0.0f) {
                    rect.top = 0.0f;
                    float ratio = 1.0f * scaledHeight / imageWidth;
                    rect.right = rect.left + ratio;
                }
                rect.bottom = 1.0f;
            } else {
                rect.bottom = rect.top + scaledWidth / scaledHeight;
            }
        }
    }

    public final void goBack() {
        UiUtils.navigateBack(this.getView(), (Casa) requireActivity(), this.parentScreen);
        // Navigation happens first; the follow-up PageTask4 of kind 1 is then posted through
        // runOnUiThread.
        PageTask4 task = new PageTask4(this, 1);
        ((Casa) requireActivity()).runOnUiThread(task);
    }

    public abstract void setupList(RecyclerView recyclerView);

    @Override
    public final void onPrepareStart() {
        // Before the view exists there is nothing to refresh, so the call is dropped.
        if (this.getView() == null) return;
        refreshIfVisible();
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflated = inflater.inflate(2131492959, container, false);
        // missingId tracks the view being looked up, so the exception names the first required
        // view that is absent.
        int missingId = 2131297324;
        PhotoView photoView = (PhotoView) ViewFinder.findChildViewById(inflated, 2131297324);
        if (photoView != null) {
            missingId = 2131297326;
            RecyclerView recyclerView = (RecyclerView) ViewFinder.findChildViewById(inflated, 2131297326);
            if (recyclerView != null) {
                View root = inflated;
                this.binding = new GenericItemBinding(
                    (ConstraintLayout) root,
                    photoView,
                    recyclerView,
                    6
                );
                // The photo view is named as the shared-element transition target.
                ViewCompat.setTransitionName(photoView, "shared_element_container");
                return (ConstraintLayout) this.binding.root;
            }
        }
        String idName = inflated.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(idName));
    }

    @Override
    public final int getContainerId() {
        return 2131297036;
    }

    public final void openDevice(Controllable controllable) {
        Casa casa = (Casa) requireActivity();
        casa.ui.showControls(controllable, 1, null);
    }

    public final void onTouchDevice(MotionEvent event, Controllable controllable) {
        int action = event.getAction();
        // Action 2 is MotionEvent.ACTION_MOVE. Moves are forwarded to the Occhio page as drags,
        // and any other action, such as up or cancel, closes it.
        if (action == 2) {
            Casa casa = (Casa) requireActivity();
            casa.ui.getOcchioPage().onTouchDrag(event, controllable);
            return;
        }
        Casa casa2 = (Casa) requireActivity();
        casa2.ui.closeOcchio();
    }

    public final void refreshIfVisible() {
        // A refresh is posted only when isVisible() is true.
        if (isVisible()) {
            // runOnUiThread runs the task at once when already on the UI thread; otherwise it is
            // queued.
            PageTask4 task = new PageTask4(this, 0);
            ((Casa) requireActivity()).runOnUiThread(task);
        }
    }

    public abstract void drawPhotoShapes(PhotoView photoView);

    @Override
    public final void onPause() {
        super.onPause();
        Casa service = (Casa) requireActivity();
        // Pairs with onResume, so domain listener callbacks reach the page only while it is
        // resumed.
        service.domain.removeListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Casa service = (Casa) requireActivity();
        service.domain.addListener(this);
    }
}
