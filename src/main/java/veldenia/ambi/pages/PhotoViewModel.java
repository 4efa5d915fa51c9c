/*
 * Fragment page showing a photo with one circle for each Subscription of project, plus a list of
 * the grid cells and scenes those subscriptions reach. Unit, subscription and photo callbacks
 * redraw the page through refreshIfVisible when they concern this project. inEditMode switches the
 * toolbar, the circles' gesture handlers and the help content. selectedItem2 is the circle chosen
 * for deletion. onClick dispatches on the tag of the tapped view: back, edit, add, trash or done.
 */
package veldenia.ambi.pages;


import app.model.Scene;
import android.graphics.RectF;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.MappingFunction;
import app.core.CacheHelper;
import callbacks.ResultCallback;
import gesture.GestureCallbackAdapter;
import gesture.PhotoScaleListener;
import app.devices.items2.ItemFactory;
import app.recyclerview.RendererAdapter;
import app.recyclerview.SpacingItemDecoration;
import app.log.DisplayUtils;
import app.model.Cell;
import app.model.CellType;
import app.model.KeyRole;
import app.model.Photo;
import app.model.Subscription;
import app.model.Unit;
import swipe.TaggedWrapper;
import app.ui.listeners2.SceneItemFactory;
import app.ui.listeners2.Shape;
import app.touch.CircleStrokeView;

import veldenia.ambi.core.view.PhotoView;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.devices.renderer.AllUnitRenderer;
import veldenia.ambi.ui.main.devices.renderer.GroupUnitRenderer;
import veldenia.ambi.ui.main.devices.renderer.NearbyUnitRenderer;
import veldenia.ambi.ui.main.devices.renderer.RootUnitRenderer;
import veldenia.ambi.ui.main.devices.renderer.SingleUnitRenderer;
import veldenia.ambi.ui.main.scenes.renderer.RoundSceneRenderer;
import veldenia.ambi.ui.main.scenes.renderer.SquareSceneRenderer;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PhotoViewModel extends PhotoPageBase implements Refreshable {

    /**
     * Subscription chosen in edit mode; trash removes it, and leaving edit mode clears it.
     */
    public Subscription selectedItem2;
    /**
     * When set, done navigates back instead of returning to view mode.
     */
    public boolean hasPendingChanges;
    public boolean inEditMode;

    @Override
    public void onUnitStateChanged(Unit device) {
        // Any unit change refreshes, with no check against this project.
        refreshIfVisible();
    }

    @Override
    public void onSubscribed(Subscription controlItem) {
        // Owners are compared by reference, so only subscriptions of this page's photo cause a
        // refresh.
        if (controlItem.owner == project) {
            refreshIfVisible();
        }
    }

    @Override
    public void onPhotoUpdated(Photo photo) {
        if (photo == project) {
            refreshIfVisible();
        }
    }

    @Override
    public void onUnsubscribed(Subscription controlItem) {
        if (controlItem.owner == project) {
            refreshIfVisible();
        }
    }

    @Override
    public void refresh2() {
        // The help dialog lists different rows in edit mode and in view mode.
        GridHelpDialog info = GridHelpDialog.create((Casa) requireActivity(), parentScreen);
        if (inEditMode) {
            info.addTextRow(2131820659, 2131821332);
            info.addIconRow(2131230993, 2131821331, UiUtils.tintFilter);
            UiUtils.loadDrawable(((Casa) requireActivity()).getResources(), android.R.drawable.ic_menu_delete).setColorFilter(null);
            info.addIconRow(2131231125, 2131821336, UiUtils.tintFilter);
            info.addIconRow(2131231117, 2131821335, UiUtils.tintFilter);
            info.addIconRow(2131231065, 2131821333, UiUtils.tintFilter);
            info.addIconRow(2131231072, 2131821334, UiUtils.tintFilter);
        } else {
            info.addTextRow(2131820643, 2131821328);
            info.addTextRow(2131820662, 2131821330);
            info.addIconRow(2131231036, 2131821337, UiUtils.tintFilter);
            info.addIconRow(2131231017, 2131821329, UiUtils.tintFilter);
        }
        info.show(((Casa) requireActivity()).getSupportFragmentManager(), "BigPhotoHelp");
    }

    @Override
    public void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar pageActionBar = obtainToolbarController();
        if (pageActionBar != null) {
            if (inEditMode) {
                pageActionBar.hideTextSlot();
                pageActionBar.showLeadingImage(UiUtils.loadDrawable(((Casa) requireActivity()).getResources(), 2131230993), this);
                // The final argument is true only while a circle is selected.
                pageActionBar.showMiddleImage("trash", UiUtils.loadDrawable(((Casa) requireActivity()).getResources(), 2131231125), this, selectedItem2 != null);
                pageActionBar.showTrailingText(UiUtils.getString((Casa) requireActivity(), 2131820659), "done", null, this, true);
                PageTextWatcher textWatcher = new PageTextWatcher(this, 1);
                // Replace the title with an editable name field
                View toolbarRoot = pageActionBar.getView();
                // The title view, input layout and input field are each looked up once and then
                // cached on the action bar.
                if (pageActionBar.titleView == null) {
                    pageActionBar.titleView = (TextView) toolbarRoot.findViewById(2131296320);
                }
                pageActionBar.titleView.setVisibility(View.GONE);
                if (pageActionBar.inputLayout == null) {
                    pageActionBar.inputLayout = (TextInputLayout) toolbarRoot.findViewById(2131296311);
                }
                pageActionBar.inputLayout.setVisibility(View.VISIBLE);
                if (pageActionBar.inputEdit == null) {
                    pageActionBar.inputEdit = (TextInputEditText) toolbarRoot.findViewById(2131296312);
                }
                // Every watcher recorded in listeners is detached from the field before the new
                // one is attached, so watchers added by earlier setup calls stop reacting.
                ArrayList<TextWatcher> textWatchers = pageActionBar.listeners;
                for (TextWatcher watcher : textWatchers) {
                    pageActionBar.inputEdit.removeTextChangedListener(watcher);
                }
                textWatchers.add(textWatcher);
                pageActionBar.inputEdit.addTextChangedListener(textWatcher);
                // The text is set after the watcher is attached, so the watcher also receives this
                // first label.
                pageActionBar.inputEdit.setText(project.label);
            } else {
                pageActionBar.setTitle(project.label);
                // The edit button appears only for a selected item that has the manager role.
                if (selectedItem != null && selectedItem.hasRole(KeyRole.RoleManager)) {
                    pageActionBar.showTrailingText(UiUtils.getString((Casa) requireActivity(), 2131820662), "edit", null, this, true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tags are compared by reference; string literals are interned, so this works for tags set
        // from literals, such as those in setupToolbarButtons.
        if (v.getTag() == "back") {
            goBack();
        } else if (v.getTag() == "edit") {
            // Without a selected item that has an id, the callback gets false at once and no role
            // request is made.
            ActionCallback2 onDone = new ActionCallback2(11, this);
            if (selectedItem != null && selectedItem.id != null) {
                selectedItem.requireRole(KeyRole.RoleManager, onDone);
            } else {
                onDone.onDone(false);
            }
        } else if (v.getTag() == "add") {
            int w = ((PhotoView) binding.photoView).getWidth();
            int h = ((PhotoView) binding.photoView).getHeight();
            int size = Math.max(w, h);
            // The half-size is relative to the photo's width. For a 1000 by 2000 view, size is
            // 2000 and the tolerance is 2000*0.1/1000 = 0.2, giving a rect from 0.3 to 0.7 around
            // the centre.
            final float cropTolerance = size * 0.1f / w;
            RectF rect = new RectF(0.5f - cropTolerance,0.5f - cropTolerance,0.5f + cropTolerance,0.5f + cropTolerance);

            BaseUnitPage page = (CellListFragment) UI.openPage((Casa) requireActivity(), CellListFragment.class.getName(), CellListFragment.class, true, false, parentScreen, v, BaseScreenFragment.rectOf(400, 600));
            // The ResultCallback carries the centred rect for the entry picked in the opened list.
            page.setup(selectedItem, null, 2, Collections.emptyList(), new ResultCallback(17, this, rect, false), null);
        } else if (v.getTag() == "trash") {
            if (selectedItem2 != null) {
                // The selection is cleared before unsubscribing, so the redraw does not mark the
                // removed circle.
                Subscription removed = selectedItem2;
                selectedItem2 = null;
                removed.unsubscribe();
                refreshIfVisible();
            }
        } else if (v.getTag() == "done") {
            if (hasPendingChanges) {
                goBack();
            } else {
                UiUtils.finishEditing(getView(), (Casa) requireActivity(), parentScreen);
                inEditMode = false;
                selectedItem2 = null;
                refreshIfVisible();
            }
        }
    }

    public void showHelpIfNeeded() {
        final Domain data = ((Casa) requireActivity()).domain;
        // The hint is shown once per domain; the flag is saved before the dialog is shown.
        if (!data.photoViewHintShown) {
            if (!data.photoViewHintShown) {
                data.photoViewHintShown = true;
                data.save();
            }
            GridHelpDialog shortHelp = GridHelpDialog.create((Casa) requireActivity(), parentScreen);
            shortHelp.addIconRow(2131230993, 2131821331, UiUtils.tintFilter);
            shortHelp.show(((Casa) requireActivity()).getSupportFragmentManager(), "BigPhotoShortHelp");
        }
    }

    @Override
    public void drawPhotoShapes(PhotoView photoView) {
        // In view mode, taps on the empty photo go to TouchSelectionHandler; in edit mode the
        // background ignores gestures.
        GestureCallbackAdapter pageTouchHandler = !inEditMode ? new GestureCallbackAdapter(null, new TouchSelectionHandler(this), new TouchSelectionHandler(this)) : new GestureCallbackAdapter(null, null, null);

        photoView.setButtonVisibility(false);
        photoView.setImage(project.key.getPlaceholder());
        photoView.setGestureListener(pageTouchHandler);
        ((FrameLayout) photoView.binding.overlay).removeAllViews();

        // Restarts shape ids at 0 for each redraw, since the overlay was just emptied.
        PhotoView.nextShapeId.set(0); // Reset counter

        // A 1 dp stroke converted to pixels.
        int strokeWidth = Math.round(1 * getResources().getDisplayMetrics().density);

        for (Subscription controlItem : (ArrayList<Subscription>) project.copyControls()) {
            RectF rect = controlItem.bounds;
            Unit target = controlItem.target;

            // Online targets get an opaque black stroke; offline or missing targets get a
            // half-transparent white stroke and no fill.
            int strokeColor = target != null && target.online ? 0xFF000000 : 0x80FFFFFF;
            int fillColor = 0;
            if (target != null && target.online) {

                float level = target.getAverageLevel();
                int levelAlpha = Math.round(255F * level);
                int colorSourceType = target.getColorSourceType();
                // The colour keeps its low 24 bits and takes its alpha from the level. A level of
                // 0.5 gives Math.round(127.5) = 128, so the top byte is 0x80.
                int colorHex = (colorSourceType & 0xFFFFFF) | ((0xFF & levelAlpha) << 24);
                fillColor = colorHex;
            }
            GestureCallbackAdapter gestures;
            PhotoScaleListener scaleListener;
            // View-mode circles send their gestures to CropTouchListener kind 0 and to
            // PageTouchHandler for the target. Edit-mode circles use CropTouchListener kinds 1 and
            // 2, and a scale listener with kind 3.
            if (!inEditMode) {
                gestures = new GestureCallbackAdapter(new CropTouchListener(this, controlItem, 0), new PageTouchHandler(this, target), new PageTouchHandler(this, target));
                scaleListener = new PhotoScaleListener(null);
            } else {
                gestures = new GestureCallbackAdapter(new CropTouchListener(this, controlItem, 1), null, new CropTouchListener(this, controlItem, 2));
                scaleListener = new PhotoScaleListener(new CropTouchListener(this, controlItem, 3));
            }

            CircleStrokeView circle = photoView.createShapeView();
            // Only the bounds' width sets the circle's size, and left and top set its position.
            circle.sizeScale = rect.width();
            circle.positionX = rect.left;
            circle.positionY = rect.top;
            circle.setStrokeWidth(strokeWidth);
            circle.setStrokeColor(strokeColor);
            circle.setFillColor(fillColor);
            // Selection is by reference, so only the exact selected Subscription is highlighted.
            circle.setSelected(selectedItem2 != null && selectedItem2 == controlItem);
            circle.attachGestures(gestures, scaleListener);
            ((FrameLayout) photoView.binding.overlay).addView(circle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, but showHelpIfNeeded shows its dialog only until the flag is saved.
        showHelpIfNeeded();
    }

    @Override
    public void setupList(RecyclerView lightsList) {
        // One registry with seven renderer classes serves both the cell items and the scene items.
        TaggedWrapper builder = new TaggedWrapper(9);
        for (Class rendererClass : Arrays.asList(new Class[]{AllUnitRenderer.class, NearbyUnitRenderer.class,
                SingleUnitRenderer.class, GroupUnitRenderer.class, RootUnitRenderer.class, RoundSceneRenderer.class,
                SquareSceneRenderer.class})) {
            builder.registerRenderer(rendererClass);
        }
        MultiHolder rr = builder.createRendererRegistry();

        RendererAdapter adapter = new RendererAdapter(rr);
        LinkedList items = new LinkedList<>();
        // A cell is listed when any of its units is the target of one of the project's
        // subscriptions; with a null project nothing is listed.
        for (Cell testedCell : (List<Cell>) selectedItem.grid.groups()) {
            if (project != null) {
                List<Unit> units = testedCell.units();
                if (!units.isEmpty()) {
                    boolean selected = false;
                    for (Subscription item : (ArrayList<Subscription>) project.copyControls()) {
                        if (units.contains(item.target)) {
                            selected = true;
                            break;
                        }
                    }
                    if (selected) {
                        CellType cellType = testedCell.cellType;
                        // Cells whose type has no factory in cellTypeMap are skipped.
                        ItemFactory itemFactory = (ItemFactory) cellTypeMap.get(cellType);
                        if (itemFactory != null) {
                            items.add(itemFactory.createItem((Casa) requireActivity(), testedCell, null, 1, null, new MappingFunction(21), SpacingItemDecoration.EMPTY, new PayloadHolder(16, this), ItemFactory.primaryDelegate, ItemFactory.secondaryDelegate));
                        }
                    }
                }
            }
        }
        // A scene is listed when any subscription target is one of its members.
        List<Scene> scenes = selectedItem.isDemoOrExtended(false);
        for (Scene scene : scenes) {
            if (project != null) {
                boolean selected = false;
                for (Subscription item : (ArrayList<Subscription>) project.copyControls()) {
                    if (scene.hasMember(item.target)) {
                        selected = true;
                        break;
                    }
                }
                if (selected) {
                    Shape shapeStyle = DisplayUtils.getShape();
                    // The scene factory is chosen by the current display shape.
                    SceneItemFactory factory = (SceneItemFactory) shapeMap.get(shapeStyle);
                    items.add(factory.createLightItem((Casa) requireActivity(), ((Casa) requireActivity()).domain.getSelectedVendor(), scene, false, SpacingItemDecoration.EMPTY, new CacheHelper(20, this), SceneItemFactory.drawableCache, null));
                }
            }
        }
        adapter.submitList(items);

        // Old decorations are removed first so repeated setup does not stack spacing.
        DisplayUtils.removeItemDecorations(lightsList);
        int padding = UiUtils.getDimensionPixels(lightsList.getContext(), 2131165341);
        lightsList.addItemDecoration(new SpacingItemDecoration(padding));
        // Item animations are turned off for this list.
        lightsList.setItemAnimator(null);
        lightsList.setAdapter(adapter);
    }
}
