/*
 * Lists fixtures as tappable cells in a scroll view, marks the selected one, and hands a tapped
 * fixture to a callback after popping itself off the back stack. `setItems` must run before the
 * view is built: it resolves fixture ids through the domain, can sort the list, and stores the
 * selection, the title resource and the callback. `onPrepareStart` rebuilds every cell from
 * `items`. `onFixtureChanged` runs that rebuild again whenever a listed fixture changes. `onClick`
 * handles both the back tag and cell taps.
 */
package veldenia.ambi.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import veldenia.ambi.core.view.RoundedImageView;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import types.ControlTypes;
import app.log.DeviceLog;
import app.model.Fixture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ItemListFragment extends BaseScreenFragment {
    public Fixture selectedItem;
    public int selectedIndex;
    public PageCallback2 listener;
    public final ArrayList items = new ArrayList();

    @Override
    public final void onPrepareStart() {
        // The root is expected to be a scroll view whose first child holds the cells; either one
        // missing ends the rebuild early.
        View view = this.getView();
        if ((ScrollView) view == null) {
            return;
        }
        view.setBackgroundColor(((Casa) requireActivity()).getResources().getColor(2131099826, null));
        ViewGroup child = (ViewGroup) ((ScrollView) view).getChildAt(0);
        if (child == null) {
            return;
        }
        // Old cells are removed first, because this method runs again on every fixture change and
        // would otherwise stack duplicate cells.
        child.removeAllViews();
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            Fixture item = (Fixture) it.next();
            LayoutInflater inflater = ((Casa) requireActivity()).getLayoutInflater();
            ViewGroup cellView = (ViewGroup) inflater.inflate(2131492895, (ViewGroup) null);
            CellViewHolder holder = new CellViewHolder((Casa) requireActivity(), cellView);
            // The holder is bound to the fixture as its state, with no device object, before the
            // header is drawn.
            holder.deviceState = item;
            holder.device = null;
            holder.updateHeader();
            if (item.isSceneFixture()) {
                TextView view2 = (TextView) cellView.findViewById(2131296933);
                // The resource name ends with the ordinal of the faceplate type. `getIdentifier`
                // returns 0 when no such string exists, and in that case the text is left
                // unchanged.
                int switchType = ((Casa) requireActivity()).getResources().getIdentifier("enocean_switch_style" + ControlTypes.ordinal(item.getFaceplateType()), "string", "veldenia.occhio");
                if (switchType > 0) {
                    view2.setText(switchType);
                }
            }
            // Highlight the currently selected item
            if (this.selectedItem == item) {
                RoundedImageView image = (RoundedImageView) cellView.findViewById(2131296931);
                // Each cell is freshly inflated, so the doubling applies to the layout's own
                // border width and never builds up across rebuilds.
                image.setBorderWidth(image.getBorderWidth() * 2.0f);
                image.setBorderColor(((Casa) requireActivity()).getResources().getColor(2131100533, null));
            }
            // Every cell shares this fragment as its click handler. `onClick` finds the tapped
            // fixture through `CellViewHolder.fromView`.
            cellView.setOnClickListener(this);
            child.addView(cellView);
        }
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DeviceLog.debug(this + "onCreateView");
        int layoutId = 2131492947;
        // The inflate helper is told whether any items exist, so `setItems` has to be called
        // before this point to have any effect.
        boolean hasItems = !this.items.isEmpty();
        return UiUtils.inflatePage((Casa) requireActivity(), inflater, container, layoutId, hasItems);
    }

    @Override
    public final void onFixtureChanged(Fixture fixture) {
        if (this.items.contains(fixture)) {
            onPrepareStart();
        }
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar bar = obtainToolbarController();
        if (bar != null) {
            // `selectedIndex` holds the title resource stored by `setItems`, not a list position.
            bar.setTitleRes(this.selectedIndex);
        }
    }

    /**
     * Ids are appended to `items` without clearing it first, so a second call adds to the fixtures
     * already in the list.
     */
    public final void setItems(Domain domain, Fixture currentItem, int titleRes, List fixtureIds, PageCallback2 callback, boolean sort) {
        Iterator it = fixtureIds.iterator();
        while (it.hasNext()) {
            Integer fixtureId = (Integer) it.next();
            this.items.add(domain.getFixture(fixtureId.intValue()));
        }
        if (sort) {
            // `Collections.sort` needs the fixtures to be mutually comparable; otherwise it throws
            // `ClassCastException`.
            Collections.sort(this.items);
        }
        this.selectedItem = currentItem;
        this.selectedIndex = titleRes;
        this.listener = callback;
    }

    @Override
    public final void onPause() {
        // Removing the listener while paused stops `onFixtureChanged` rebuilds until the fragment
        // resumes.
        super.onPause();
        ((Casa) requireActivity()).domain.removeListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ((Casa) requireActivity()).domain.dispatchEvent(this);
    }

    @Override
    public final void onClick(View v) {
        // The tag is compared by reference, so this branch matches only when the tag is the same
        // string instance as this literal.
        if (v.getTag() == "back") {
            Casa host = (Casa) requireActivity();
            byte[] bArr = UiUtils.bytes;
            host.getSupportFragmentManager().popBackStack();
            return;
        }
        // Views that do not belong to a cell give no holder and are ignored.
        CellViewHolder dev = CellViewHolder.fromView(v);
        if (dev != null) {
            Casa host2 = (Casa) requireActivity();
            byte[] bArr2 = UiUtils.bytes;
            // The pop is requested before the callback runs. `popBackStack` is asynchronous, so
            // the fragment is still on screen while `onResult` executes.
            host2.getSupportFragmentManager().popBackStack();
            PageCallback2 pageCallback2 = this.listener;
            if (pageCallback2 != null) {
                pageCallback2.onResult(dev.deviceState);
            }
        }
    }
}
