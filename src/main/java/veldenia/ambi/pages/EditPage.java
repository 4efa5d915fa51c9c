/*
 * Base page for editing one cell taken from the parent page's root cell. createChildView inflates
 * the layout and binds its views into binding. onPrepareStart then sets up the list adapter, the
 * name field and its listeners, so it depends on binding already being filled. The edited cell is
 * the root's first child that FilterPredicate accepts, and onCellSelected changes which one by
 * updating lastId. The page's mode decides whether the name can be edited (modes 3 and 5) and
 * whether long press is on. Together with the network's manual control flag, it also decides
 * whether the icon shows.
 */
package veldenia.ambi.pages;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.FloatBuilder;
import app.actions.MappingFunction;
import app.check.ViewFinder;
import app.devices.items2.ItemSelectionListener;
import app.model.Cell;
import app.recyclerview.RendererAdapter;
import app.touch.ScrollTouchListener;
import androidx.core.view.ViewCompat;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.WeakHashMap;

public abstract class EditPage extends BaseUnitPage {
    public FloatBuilder binding;
    public RendererAdapter adapter;
    /**
     * Group id of the cell being edited. It is set by onCellSelected and read through
     * getRootCell's filter.
     */
    public Integer lastId;
    public Runnable pendingAction;

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(2131492967, container, false);
        // id always holds the view currently being looked up. When a lookup returns null, the
        // exception names that first missing view.
        int id = 2131296805;
        FrameLayout frame = (FrameLayout)ViewFinder.findView(root, 2131296805);
        if (frame != null) {
            id = 2131296806;
            RecyclerView recycler =(RecyclerView)ViewFinder.findView(root, 2131296806);
            if (recycler != null) {
                id = 2131296814;
                TextInputEditText edit = (TextInputEditText)ViewFinder.findView(root, 2131296814);
                if (edit != null) {
                    id = 2131296815;
                    TextInputLayout layout = (TextInputLayout)ViewFinder.findView(root, 2131296815);
                    if (layout != null) {
                        id = 2131297364;
                        ImageView image = (ImageView)ViewFinder.findView(root, 2131297364);
                        if (image != null) {
                            this.binding = new FloatBuilder((ConstraintLayout)root, frame, recycler, edit, layout, image);
                            // Gives the frame a shared-element name so a transition can pair it
                            // with the view of the same name on the other page.
                            ViewCompat.setTransitionName(frame, "shared_element_container");
                            return (ConstraintLayout)this.binding.root;
                        }
                    }
                }
            }
        }

        // Reached only when one of the lookups returned null. getResourceName turns the id into a
        // readable name for the message.
        String name = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    /**
     * Skips setup entirely while the view is null. The text watcher is added after the initial name is
     * set, so setting that name does not reach TextChangeListener.
     */
    @Override
    public final void onPrepareStart() {
        // getView is null before the fragment's view exists or after it is destroyed. Setup is
        // skipped then rather than touching views that are not shown.
        if (this.getView() == null) {
            return;
        } else {
            MultiHolder renderers = this.createRendererRegistry();
            // One DragHandler serves both the input layout directly and the edit text through
            // DragDelegate.
            DragHandler dragHandler = new DragHandler(this, 0);
            this.adapter = new RendererAdapter(renderers);
            ((RecyclerView)this.binding.recyclerView).setAdapter(this.adapter);
            ((RecyclerView)this.binding.recyclerView).setItemAnimator(null);
            // With no edited cell, the field starts empty instead of reading a name from null.
            Cell rootCell = this.getRootCell();
            ((TextInputEditText)this.binding.editText).setText(rootCell == null ? "" : rootCell.name);
            ((TextInputEditText)this.binding.editText).setOnEditorActionListener(new EditorDoneListener(this));
            ((TextInputLayout)this.binding.inputLayout).setOnDragListener(dragHandler);
            ((TextInputEditText)this.binding.editText).setOnDragListener(new DragDelegate(this, dragHandler));
            ((TextInputEditText)this.binding.editText).addTextChangedListener(new TextChangeListener(this, 0));
            // In TextInputLayout, end icon mode 2 is the clear-text icon and 0 is none. The icon
            // is offered only when the name can be edited.
            if (this.isEditable()) {
                ((TextInputLayout)this.binding.inputLayout).setEndIconMode(2);
                ((TextInputLayout)this.binding.inputLayout).setEndIconOnClickListener(new ClearFieldClickListener(this, 0));
            } else {
                ((TextInputLayout)this.binding.inputLayout).setEndIconMode(0);
            }

            ((TextInputLayout)this.binding.inputLayout).setEnabled(this.isEditable());
        }
    }

    @Override
    public final Cell getRootCell() {
        Cell root = super.getRootCell();
        // Returns null when the parent's root cell is null or no child passes FilterPredicate. If
        // several children match, findFirst keeps the first one.
        return root == null ? null :
                (Cell)root.childList().stream().filter(new FilterPredicate(0, this)).findFirst().orElse((Object)null);
    }

    @Override
    public final List getChildCells() {
        // Never returns null. With no edited cell it gives an empty list; otherwise it returns
        // what MappingFunction(16) maps the cell to.
        return (List)Optional.ofNullable(this.getRootCell()).map(new MappingFunction(16)).orElse(Collections.emptyList());
    }

    @Override
    public final void setupViews() {
        // Does nothing when no child of the root matches. getRootCell reruns the filter on each
        // call.
        if (this.getRootCell() != null) {
            this.getRootCell().onStart();
        }

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The enter transition stays held until startPostponedEnterTransition is called. The
        // pre-draw listener placed on the parent next runs when that parent is about to draw.
        postponeEnterTransition();
        ViewGroup parent = (ViewGroup)view.getParent();
        parent.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this, parent, 1));
    }

    @Override
    public final void bindLayout() {
        // The icon shows only when a network exists, has manual control enabled and mode is 1 or 3. 0 and 8
        // are VISIBLE and GONE.
        if (this.network != null && this.network.isManualControlEnabled() && (this.mode == 1 || this.mode == 3)) {
            ((ImageView)this.binding.iconView).setVisibility(0);
        } else {
            ((ImageView)this.binding.iconView).setVisibility(8);
        }

        // The icon's drawable, tint and click handler are set on every bind, even while it is
        // hidden.
        ImageView icon = (ImageView)this.binding.iconView;
        Casa casa = (Casa)this.requireActivity();
        byte[] buffer = UiUtils.buffer;
        Drawable drawable = UiUtils.getDrawable(casa.getResources(), 2131231001);
        icon.setImageDrawable(drawable);
        ((ImageView)this.binding.iconView).setColorFilter(((Casa)this.requireActivity()).getResources().getColor(2131099810, (Resources.Theme)null));
        ((ImageView)this.binding.iconView).setOnClickListener(new ClearFieldClickListener(this, 2));
    }

    /**
     * Only modes 3 and 5 allow renaming; every other mode shows the name read-only.
     */
    public final boolean isEditable() {
        return this.mode == 3 || this.mode == 5;
    }

    /**
     * Reapplies the current mode to the name field. Editable modes get the clear icon and one text
     * color. Other modes lose the icon and focus and get another color.
     */
    public final void updateEditMode() {
        if (this.isEditable()) {
            ((TextInputLayout)this.binding.inputLayout).setEndIconMode(2);
            ((TextInputLayout)this.binding.inputLayout).setEndIconOnClickListener(new ClearFieldClickListener(this, 1));
            TextInputEditText editText = (TextInputEditText)this.binding.editText;
            Casa casa = (Casa)this.requireActivity();
            byte[] buffer = UiUtils.buffer;
            editText.setTextColor(casa.getResources().getColor(2131099790, (Resources.Theme)null));
        } else {
            UiUtils.attachToParent(this.getView(), (Casa)this.requireActivity(), this.parentScreen);
            ((TextInputLayout)this.binding.inputLayout).setEndIconMode(0);
            ((TextInputLayout)this.binding.inputLayout).clearFocus();
            TextInputEditText editText = (TextInputEditText)this.binding.editText;
            Casa casa = (Casa)this.requireActivity();
            editText.setTextColor(casa.getResources().getColor(2131099807, (Resources.Theme)null));
        }

        ((TextInputLayout)this.binding.inputLayout).setEnabled(this.isEditable());
    }

    public final void setupGestures(ItemSelectionListener listener) {
        PageGestureListener listener2 = new PageGestureListener(this, listener);
        View recyclerView = (RecyclerView) binding.recyclerView;
        GestureDetector gestureDetector = new GestureDetector((Casa) requireActivity(), listener2);
        // Long press is off in mode 3, so holding a touch there never reaches onLongPress.
        gestureDetector.setIsLongpressEnabled(mode != 3);
        // ScrollTouchListener receives both the detector and the gesture listener, so touches on
        // the list are routed through PageGestureListener.
        recyclerView.setOnTouchListener(new ScrollTouchListener(this, gestureDetector, listener2));
    }

    /**
     * Makes the given cell the one the page edits: getRootCell picks the child of the cell's group,
     * so lastId takes the cell's group id, and the page shows that cell.
     */
    public final void onCellSelected(Cell cell) {
        this.lastId = cell.groupId;
        // The text is set only when the view is bound and the new group has a matching child;
        // refreshUi runs either way. The text watcher is already attached here, so this setText
        // does reach TextChangeListener.
        if (this.binding != null && this.getRootCell() != null) {
            ((TextInputEditText)this.binding.editText).setText(this.getRootCell().name);
        }
        refreshUi();
    }
}
