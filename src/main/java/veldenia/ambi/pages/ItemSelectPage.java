/*
 * Lets the user pick items from a list and hands the picks back through an ItemsListener when the
 * toolbar's done button is pressed. setItems must run first: it stores the listener and mode,
 * seeds the selection and builds the item list that onPrepareStart turns into rows, headers and
 * spacers. Taps on rows toggle membership in the selection, and then the done button's enabled
 * state and the checkmarks are refreshed. The mode number sets the rules: single choice, limits of
 * one or two, section headers by item kind, and drag reordering through an ItemsPresenter.
 */
package veldenia.ambi.pages;


import app.model.Scene;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import errors.ErrorLog;
import app.log.DeviceLog;
import app.model.Cell;
import app.model.CellListItem;
import app.model.Displayable;
import app.model.Unit;

import veldenia.ambi.R;
import veldenia.ambi.core.view.RoundedImageView;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ItemSelectPage extends BaseScreenFragment implements View.OnTouchListener {

    /**
     * Items in display order, without duplicates as judged by contains; in modes 3, 4 and 6 the
     * selected items come first.
     */
    public final ArrayList items = new ArrayList<>();
    /**
     * Current picks; mode 4 trimming replaces this list rather than clearing it, so the field is
     * not final.
     */
    public List selected = new ArrayList<>();
    /**
     * Selection rules: clicks in 1, 5 and 7 keep at most one pick; 4 needs one or two, 6 allows up
     * to two, 5 allows none; 3 and 4 allow reordering by drag; 7 groups rows under kind headers.
     */
    public int mode = 1;
    /**
     * Optional text shown above the rows; when null, the header view keeps its inflated
     * visibility.
     */
    public String headerText;
    public ItemsListener selectionListener;
    /**
     * Set while rows are built in modes 3 and 4 and null otherwise, in which case drag-handle
     * touches do nothing.
     */
    public ItemsPresenter dragListener;

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DeviceLog.debug(this + "onCreateView");
        final Casa casa = (Casa) requireActivity();
        // The last argument tells the inflate helper whether there are any items to show.
        return UiUtils.inflateChildView(casa, inflater, container, R.layout.item_select_page, !items.isEmpty());
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar bar = obtainToolbarController();
        if (bar != null) {
            bar.setTitleRes(R.string.select_items);
            int selectedSize = selected.size();
            // Done is enabled only when the count fits the mode: mode 4 needs 1 or 2, mode 5 at
            // most 1, mode 6 at most 2, and every other mode at least 1. With three picks in mode
            // 4 the button is disabled.
            boolean validSelection = mode == 4 ? selectedSize >= 1 && selectedSize <= 2 :
                mode == 5 ? selectedSize <= 1 : mode == 6 ? selectedSize <= 2 : selectedSize > 0;
            bar.showTrailingText(UiUtils.getString((Casa) requireActivity(), R.string.done), "done", null, this, validSelection);
        }
    }

    @Override
    public final void onPrepareStart() {
        final View rootView = this.getView();
        // Nothing can be built until the fragment's view exists.
        if (rootView == null)
            return;

        final Casa casa = (Casa) requireActivity();
        rootView.setBackgroundColor(casa.getResources().getColor(R.color.pageBackground, null));
        final ArrayList arrayList = this.items;
        // With no items, the existing rows are left as they are and checkmarks are not refreshed.
        if (!arrayList.isEmpty()) {
            final LinearLayout container = (LinearLayout) rootView.findViewById(R.id.items);
            // Rows are rebuilt from scratch on each start, so repeated starts do not duplicate
            // them.
            container.removeAllViews();
            if (this.mode == 7)
                rootView.findViewById(R.id.btn_create_scene).setVisibility(View.GONE);

            if (this.headerText != null) {
                final TextView tmpTv = rootView.findViewById(R.id.header_text);
                tmpTv.setVisibility(View.VISIBLE);
                tmpTv.setText(this.headerText);
            }
            // Only the first two items are checked: if either is a CellListItem, every Cell in the
            // list becomes a section header instead of a selectable row.
            boolean hasElements = false;
            if (arrayList.get(0) instanceof CellListItem) {
                hasElements = true;
            } else if (arrayList.size() > 1 && arrayList.get(1) instanceof CellListItem) {
                hasElements = true;
            }
            DeviceLog.info("hasElements " + hasElements
                + " count=" + arrayList.size());
            // Each flag makes its mode 7 header appear once, at the first item of that kind, and a
            // spacer goes in first when an earlier section exists. A Scene that comes after a Unit
            // gets no second Scenes header.
            boolean firstScene = false;
            boolean firstUnit = false;
            boolean firstGroup = false;
            Iterator iterator9 = arrayList.iterator();
            while (iterator9.hasNext()) {
                final Displayable tag = (Displayable) iterator9.next();
                if (mode == 7) {
                    if ((tag instanceof Scene) && !firstScene) {
                        String localizedString = UiUtils.getString((Casa) requireActivity(), R.string.scenes);
                        final TextView headerView = createHeader(localizedString.toUpperCase(Locale.ENGLISH));
                        container.addView(headerView);
                        LinearLayout divider = UiUtils.createDivider((Casa) requireActivity());
                        container.addView(divider);
                        firstScene = true;
                    }
                    if ((tag instanceof Unit) && !firstUnit) {
                        if (firstScene) { container.addView(createSpacer()); }
                        String localizedString = UiUtils.getString((Casa) requireActivity(), R.string.units);
                        final TextView headerView = createHeader(localizedString.toUpperCase(Locale.ENGLISH));
                        container.addView(headerView);
                        LinearLayout divider = UiUtils.createDivider((Casa) requireActivity());
                        container.addView(divider);
                        firstUnit = true;
                    }
                    if ((tag instanceof Cell) && !firstGroup) {
                        if (firstScene || firstUnit) { container.addView(createSpacer()); }
                        String localizedString = UiUtils.getString((Casa) requireActivity(), R.string.groups);
                        final TextView headerView = createHeader(localizedString.toUpperCase(Locale.ENGLISH));
                        container.addView(headerView);
                        LinearLayout divider = UiUtils.createDivider((Casa) requireActivity());
                        container.addView(divider);
                        firstGroup = true;
                    }
                }
                // A Cell header adds a spacer only after an earlier group header, then continue
                // skips row creation, so a header Cell is never selectable.
                if (hasElements && tag instanceof Cell) {
                    if (firstGroup) { container.addView(createSpacer()); }
                    final String cellName = ((Cell) tag).name.toUpperCase(Locale.ENGLISH);
                    final TextView headerView = createHeader(cellName);
                    container.addView(headerView);
                    LinearLayout divider = UiUtils.createDivider((Casa) requireActivity());
                    container.addView(divider);
                    ErrorLog.logMessage(new StringBuilder("added header: "), ((Cell) tag).name);
                    firstGroup = true;
                    continue;
                }
                // Rows carry their item as tag and use this page as click listener, so taps arrive
                // in onClick.
                final View child = createItemView(casa, tag, this, true);
                container.addView(child);
                // Each row gets a new ItemsPresenter, so after the loop dragListener holds the one
                // made for the last row, and that one is also set on the container.
                if (mode == 3 || mode == 4) {
                    this.dragListener = new ItemsPresenter(this, rootView);
                    child.setOnDragListener(dragListener);
                    final View dragHandle = child.findViewById(R.id.btn_drag_handle);
                    dragHandle.setVisibility(View.VISIBLE);
                    dragHandle.setOnTouchListener(this);
                }
            }
            if (mode == 3 || mode == 4) {
                container.setOnDragListener(dragListener);
            }
            // Checkmarks are drawn only after all rows exist, because updateCheckmarks scans the
            // container's children.
            this.updateCheckmarks();
        }
    }

    /**
     * Full-width empty row with a 30dp minimum height that separates sections; at density 2.0 that
     * is 60 pixels.
     */
    public final LinearLayout createSpacer() {
        final LinearLayout spacer = new LinearLayout((Casa) requireActivity());
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        spacer.setLayoutParams(lp);
        spacer.setMinimumHeight((int)
            (((Casa) requireActivity()).getResources().getDisplayMetrics().density * 30));
        return spacer;
    }

    /**
     * Section header text with 14dp side padding and 4dp bottom padding, rounded to pixels, so
     * density 2.75 gives 39 and 11. Text size 14 is in sp, the default unit of setTextSize(float).
     */
    public final TextView createHeader(String text) {
        final TextView header = new TextView((Casa) requireActivity());
        final int sidePadding = Math.round((14) *
                ((Casa) requireActivity()).getResources().getDisplayMetrics().density);
        final int bottomPadding = Math.round((4) *
                ((Casa) requireActivity()).getResources().getDisplayMetrics().density);
        header.setPadding(sidePadding, 0, sidePadding, bottomPadding);
        header.setText(text);
        header.setTextColor(((Casa) requireActivity()).getResources().getColor(R.color.headerText, null));
        header.setTextSize(14);
        final LinearLayout.MarginLayoutParams lp =
                new LinearLayout.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        final LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(lp);
        header.setLayoutParams(ll);
        header.setGravity(Gravity.START);
        return header;
    }

    /**
     * Inflates one selectable row for model. The tag links the view back to its item for clicks,
     * checkmarks and drags. The subtitle from getTitle appears only when b is true, the note from
     * getNote whenever it is non-null, and without an icon the image view is removed from the
     * layout.
     */
    public static View createItemView(Casa cactx, Displayable model, View.OnClickListener onClickListener, boolean b) {
        final View parent = cactx.getLayoutInflater().inflate(R.layout.item_select_page_row, null);
        parent.setTag(model);
        final RoundedImageView thumb = (RoundedImageView) parent.findViewById(R.id.icon);
        final Bitmap icon = model.getIcon();
        if (icon != null) {
            thumb.setImageBitmap(icon);
            // mutate keeps the colour and stroke change on this row instead of on every drawable
            // that shares the same constant state.
            final GradientDrawable drawable = (GradientDrawable) thumb.getBackground().mutate();
            drawable.setColor(model.getKind());
            drawable.setStroke(1, cactx.getResources().getColor(R.color.iconBorder, null));
            // Units and CellListItems get a circular thumb: padding drops to zero and the corner
            // radius is set to 300.
            if (model instanceof Unit || model instanceof CellListItem) {
                thumb.setPadding(0, 0, 0, 0); thumb.setCornerRadius(300);
            }
        } else {
            thumb.setVisibility(View.GONE);
        }

        ((TextView) parent.findViewById(R.id.name)).setText(model.name());
        parent.setOnClickListener(onClickListener);
        String constraint = model.getTitle();
        if (constraint != null && b) {
            final TextView subName = parent.findViewById(R.id.subName);
            subName.setVisibility(View.VISIBLE);
            subName.setText(constraint);
        }
        constraint = model.getNote();
        if (constraint != null) {
            final TextView kindName = parent.findViewById(R.id.kind_name);
            kindName.setVisibility(View.VISIBLE);
            kindName.setText(constraint);
        }
        return parent;
    }

    /**
     * Resets selection and items, and must be called before the view is built because
     * onPrepareStart reads both. Single-choice modes 1 and 7 keep only the first preselected item;
     * other modes keep each distinct one, and mode 4 trims to the first two, so preselected [a, b,
     * c] becomes [a, b].
     */
    public final void setItems(ArrayList all, ArrayList preselected,
                               int mode, ItemsListener listener) {
        this.selectionListener = listener;
        this.mode = mode;

        this.selected.clear();
        this.items.clear();

        if (preselected != null && !preselected.isEmpty()) {
            if (this.mode == 1 || this.mode == 7) {
                this.selected.add(preselected.get(0));
            } else {
                final Iterator iterator = preselected.iterator();
                while (iterator.hasNext()) {
                    final Displayable unitSelectorItem = (Displayable) iterator.next();
                    if (!this.selected.contains(unitSelectorItem)) {
                        this.selected.add(unitSelectorItem);
                    }
                }
                if (this.mode == 4 && this.selected.size() > 2) {
                    this.selected = this.selected.subList(0, 2);
                }
            }
        }
        // In reorderable and two-item modes the selected items come first, followed by the rest of
        // all in its own order.
        if (this.mode == 3 || this.mode == 4 || this.mode == 6) {
            this.items.addAll(this.selected);
        }

        // Duplicates in all are dropped, and the first occurrence keeps its position.
        final Iterator iterator = all.iterator();
        while (iterator.hasNext()) {
            final Displayable unitSelectorItem = (Displayable) iterator.next();
            if (!this.items.contains(unitSelectorItem)) {
                this.items.add(unitSelectorItem);
            }
        }
    }

    /**
     * Shows a checkmark on each row whose item is selected and hides it on the rest. Headers,
     * dividers and spacers carry no Displayable tag and are skipped. Returns early when the view
     * or the container does not exist yet.
     */
    public final void updateCheckmarks() {
        final View rootView = this.getView();
        if (rootView == null) return;
        final LinearLayout container = (LinearLayout) rootView.findViewById(R.id.items);
        if (container == null) return;
        final int childCount = container.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = container.getChildAt(i);
            if (child.getTag() instanceof Displayable) {
                final Displayable thisItem = (Displayable) child.getTag();
                final ImageView checkbox = child.findViewById(R.id.checkmark);
                if (this.selected.contains(thisItem)) {
                    final Drawable checkmark =
                            ErrorLog.loadIcon(R.drawable.checkmark, ((Casa) requireActivity()));
                    checkmark.setColorFilter(UiUtils.checkFilter);
                    checkbox.setImageDrawable(checkmark);
                    checkbox.setVisibility(View.VISIBLE);
                } else {
                    checkbox.setImageDrawable(null);
                    checkbox.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Handles the back and done tags, and taps on item rows, which carry their Displayable as tag.
     */
    @Override
    public final void onClick(View view) {
        if (view.getTag() == "back") {
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
        } else if (view.getTag() == "done") {
            ArrayList selectedItems = new ArrayList<>();
            // In modes 3 and 4 the result follows the current items order rather than the order of
            // tapping.
            if (this.mode == 3 || mode == 4) {
                for (Displayable item : (ArrayList<Displayable>) items) {
                    if (selected.contains(item)) {
                        selectedItems.add(item);
                    }
                }
            } else {
                selectedItems.addAll(selected);
            }
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
            selectionListener.onItemsChanged((Casa) requireActivity(), selectedItems);
        } else if (view.getTag() instanceof Displayable) {
            final Displayable model = (Displayable) view.getTag();
            if (this.selected.contains(model)) {
                this.selected.remove(model);
            } else {
                // Modes 1, 5 and 7 replace the previous pick. Other modes add to it, which can go
                // past a mode's limit and then simply disables done.
                if (this.mode == 1 || this.mode == 5 || mode == 7) {
                    this.selected.clear();
                }
                this.selected.add(model);
            }
            // Each toggle refreshes the done button's enabled state and the checkmarks.
            this.setupToolbarButtons();
            this.updateCheckmarks();
        }
    }

    /**
     * Starts a drag when a drag handle is pressed down. It returns false, so the touch event is
     * never consumed here.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (view.getId() == R.id.btn_drag_handle) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (dragListener != null) {
                    // walk up to the row that carries the item as its tag
                    while (!(view.getTag() instanceof Displayable)) {
                        view = (View) view.getParent();
                    }
                    dragListener.startDragFor(view);
                }
            }
        }
        return false;
    }
}
