/*
 * Lists the cells of a network so the user can pick which units belong to a scene. selectionState
 * holds the scene being edited and is handed unchanged to each sub page opened from here, so every
 * page edits the same scene. Membership checks cast its primary to Scene. The page also builds the
 * help dialog, the toolbar's bulk-action buttons and the network picker. Taps, long presses and
 * touches are let through only for units that are selectable, selected and online.
 */
package veldenia.ambi.pages;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;



import model.Network2;
import app.model.SiteGroup;
import app.model.Scene;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import veldenia.ambi.R;
import veldenia.ambi.core.view.ToolbarView;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.devices.items.EmptyItem;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.core.DelegatingHolder;
import app.recyclerview.SpacingItemDecoration;
import app.dispatch.TaskDispatcher;
import tasks.ActionFilter;
import app.devices.items2.ItemFactory;
import app.devices.items2.ItemLongClickListener;
import app.devices.items2.ItemSelectionListener;
import app.log.DeviceLog;
import app.log.DisplayUtils;
import app.model.Cell;
import app.model.CellType;
import app.model.Controllable;
import app.model.Unit;
import app.model.Vendor;
import transitions.TransitionOptions;
import types.ControlTypes;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SceneUnitSelectionPage extends RecyclerPage implements Refreshable, ItemSelectionListener, ItemLongClickListener {

    /**
     * Shared with sub pages and read by isUnitSelected and removeItem, which expect its primary to
     * be a Scene.
     */
    public DelegatingHolder selectionState;


    @Override
    public final boolean openSubPage(Network2 network) {
        String tag = SceneUnitSelectionPage.class.getName();
        SceneUnitSelectionPage fragment = (SceneUnitSelectionPage) initFragment((Casa) requireActivity(), tag, this, null, null, false);
        // The same holder is passed on after setup, so the new page edits this page's scene. The
        // back-stack tag lets back return here.
        DelegatingHolder selectionState = this.selectionState;
        fragment.setup(network, null, 4, Collections.emptyList(), null, null);
        fragment.selectionState = selectionState;
        FragmentTransaction transaction = UiUtils.beginTransaction(((Casa) requireActivity()).getSupportFragmentManager());
        transaction.setReorderingAllowed(true);
        transaction.replace(R.id.pageLayout, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
        return true;
    }

    @Override
    public final void refresh2() {
        GridHelpDialog dialog = GridHelpDialog.create((Casa) requireActivity(), parentScreen);
        dialog.addTextRow(R.string.help, R.string.scene_edit_grid_help_m);
        if (localSite != null && getRootCell().parent == null && getRootCell().cellType == CellType.CellTypeRoot) {
            LightingColorFilter visibilityColor = UiUtils.colorFilter;
            dialog.addIconRow(R.drawable.visibility, R.string.scene_edit_visibility_hint_m, visibilityColor);
            dialog.addIconRow(R.drawable.ic_cog, R.string.network_setup_row2_m, visibilityColor);
        } else {
            LightingColorFilter allOnColor = UiUtils.colorFilter;
            dialog.addIconRow(R.drawable.allon, R.string.scene_edit_all_on_help_m, allOnColor);
            dialog.addIconRow(R.drawable.btn_turn_off, R.string.scene_edit_all_off_help_m, allOnColor);
            dialog.addTextRow(R.string.info, R.string.scene_edit_info_help_m);
            dialog.addTextRow(R.string.delete, R.string.scene_edit_delete_help_m);
            dialog.addIconRow(R.drawable.visibility, R.string.scene_edit_size_help_hint_m, allOnColor);
            int drawableRes = ((Casa) requireActivity()).domain.matchesVendor(Vendor.Occhio) ? R.drawable.btn_lock_closed : R.drawable.allon;
            dialog.addIconRow(drawableRes, R.string.scene_edit_long_press_help_m, allOnColor);
            dialog.addIconRow(R.drawable.ic_group, R.string.group_edit_long_press_help_m, allOnColor);
        }
        dialog.show(((Casa) requireActivity()).getSupportFragmentManager(), "SceneUnitGridHelp");
    }


    @Override
    public final void bindSelection() {
        List<Cell> cells = getChildCells();

        if (!cells.isEmpty()) {
            LinkedList items = new LinkedList<>();
            for (Cell cell : cells) {
                CellType cellType = cell.cellType;
                ItemFactory factory = (ItemFactory) cellRendererMap.get(cellType);
                if (factory != null) {
                    items.add(factory.createItem(
                            (Casa) this.requireActivity(),
                            cell,
                            this.selectionState,
                            this.mode,
                            this.selectionListener,
                            new ModeFunction(3, this),
                            new SpacingItemDecoration(R.dimen.largeGap, (Casa) this.requireActivity()),
                            this,
                            this,
                            ItemFactory.secondaryDelegate
                    ));
                }
            }
            adapter.submitList(items);
        }
        else {
            Bitmap bmp;
            // The empty-state icon depends on whether a local site is set. It is scaled to 512 by
            // 512.
            if (localSite != null) {
                bmp = BitmapFactory.decodeResource(((Casa) this.requireActivity()).getResources(), R.drawable.group_icon_domain);
            } else {
                bmp = BitmapFactory.decodeResource(((Casa) this.requireActivity()).getResources(), R.drawable.group_icon_network);
            }
            int size = 512;
            Bitmap bm = UiUtils.scaleBitmap(bmp, size, size);
            // A LightingColorFilter that multiplies by 0 and then adds the menu icon color
            // replaces each pixel's RGB with that color and leaves alpha unchanged.
            LightingColorFilter lightingColorFilter = new LightingColorFilter(0, ((Casa) this.requireActivity()).getResources().getColor(R.color.menu_icon, null));

            String label = UiUtils.getString((Casa) this.requireActivity(), R.string.unit_scene_grid_intro);
            String description = UiUtils.getString((Casa) this.requireActivity(), R.string.unit_scene_grid_description);
            int messageColor = ((Casa) this.requireActivity()).getResources().getColor(DisplayUtils.isDarkStyle() ? R.color.text_secondary : R.color.text_secondary_light, null);

            boolean editable = isEditable();
            // The empty item's add action uses PageActionClickListener with code 5 and is enabled
            // only for a manager.
            PageActionClickListener l = new PageActionClickListener(this, 5);

            EmptyItem item = new EmptyItem(bm, lightingColorFilter, label, description, messageColor, editable, l);
            adapter.submitList(Collections.singletonList(item));
        }
    }


    @Override
    public final boolean openCellDetails(View view, Cell cell) {
        String tag = SceneGroupPage.class.getName();
        SceneGroupPage fragment = (SceneGroupPage) initFragment((Casa) requireActivity(), tag, this, null, null, false);
        DelegatingHolder selectionState = this.selectionState;
        Network2 network = cell.network;
        fragment.cellName = cell.name;
        // The group page shows the cell of this group id (EditPage.getRootCell).
        fragment.lastId = cell.groupId;
        fragment.setup(network, null, 4, Collections.emptyList(), null, null);
        fragment.presenter = selectionState;
        FragmentTransaction transaction = UiUtils.beginTransaction(((Casa) requireActivity()).getSupportFragmentManager());
        transaction.setReorderingAllowed(true);
        transaction.replace(R.id.pageLayout, fragment, tag);
        transaction.addToBackStack(tag);
        if (view != null) {
            TransitionOptions transition = new TransitionOptions();
            fragment.setSharedElementEnterTransition(transition);
            transaction.addSharedElement(view, ViewCompat.getTransitionName(view));
        }
        transaction.commit();
        return true;
    }
    @Override
    public final void onClick(View v) {
        DeviceLog.info(this + "onClick " + v);
        if (v.getTag() == "back") {
            this.exitPage();
        }
        else if (v.getTag() == "close") {
            this.exitPage();
        }
        else if (v.getTag() == "next") {
            // The menu bar is searched two parents above this page's view. If either parent is
            // missing, or no menuBar is found, the Next tap does nothing.
            BottomNavigationView bottomNavigationView = null;
            View parentView = this.getView();
            ViewParent parent;
            if (parentView != null && (parent = parentView.getParent()) != null) {
                parentView = (View) parent.getParent();
            }
            else {
                parentView = null;
            }

            if (parentView != null) {
                bottomNavigationView = parentView.findViewById(R.id.menuBar);
            }

            if (bottomNavigationView != null) {
                bottomNavigationView.setSelectedItemId(6022);
            }
        }
        else if (v.getId() == R.id.net) {
            showNetworkPicker(v);
        }
    }


    @Override
    public final void onGroupTapped(Controllable group) {
        // Controls open only once the network is loaded.
        if (this.network != null && this.network.isLoaded()) {
            ((Casa) this.requireActivity()).ui.showControls(group, 1, null);
        }

    }
    @Override
    public final void onGroupLongPressed(Controllable group) {
        // Long-pressing a group toggles it, but only once the network is loaded.
        if (this.network != null && this.network.isLoaded()) {
            group.toggle();
        }
    }

    @Override
    public final boolean handleGroupTouch(View view, MotionEvent event, Controllable group) {
        // Touches on a group are handled only when canEdit allows it. The return value tells the
        // caller whether the touch was used.
        boolean ret = this.canEdit(group);
        if (ret) {
            this.handleTouch(event, group);
        }

        return ret;
    }


    @Override
    public final boolean isUnitSelected(Unit unit) {
        // A unit counts as selected when the scene in selectionState has it as a member.
        return ((Scene) selectionState.primary).hasMember(unit);
    }

    public final void showNetworkPicker(View anchor) {
        // The same ActionFilter goes to the dispatcher and to the opened list. The list is
        // anchored to the tapped view in a 320 by 400 rect.
        ActionFilter f = new ActionFilter(25);
        SiteGroup site = this.localSite;
        NetworkListPage page = (NetworkListPage) UI.openPage(
                (Casa) requireActivity(),
                "showNetworks",
                NetworkListPage.class,
                true,
                true,
                this,
                anchor,
                BaseScreenFragment.rectOf(320, 400));

        page.init(
                ((Casa) requireActivity()).domain,
                UiUtils.getString((Casa) requireActivity(), R.string.device_setup_title),
                new TaskDispatcher(this, f, site, 12)
        );
        page.networkFilter = f;
    }


    @Override
    public final void onItemTapped(Unit unit) {
        if (isDisabled(unit)) {
            return;
        }
        // Only a selected, online, enabled unit opens its controls. Page mode 1 opens them in mode
        // 2, and any other page mode opens them in mode 1.
        if (isUnitSelected(unit) && unit != null && unit.online) {
            int mode;
            if (this.mode == 1) {
                mode = 2;
            } else {
                mode = 1;
            }
            ((Casa) requireActivity()).ui.showControls(unit, mode, null);
        }
    }


    @Override
    public final boolean isCellSelected(Cell cell) {
        // A group cell counts as selected when any of its units passes FilterPredicate with code
        // 4. Other cells use the base rule.
        if (cell.cellType == CellType.CellTypeGroup) {
            List<Unit> units = cell.units();
            return units.stream().anyMatch(new FilterPredicate(4, this));
        }
        return super.isCellSelected(cell);
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar controller = this.obtainToolbarController();

        if (controller != null) {
            // The title is the scene holder's description with a count for this network. Next is
            // added as trailing text tagged "next", which onClick handles.
            controller.setTitle(selectionState.describeWithCount(network));
            Boolean status = Boolean.TRUE;

            controller.showTrailingText(
                    UiUtils.getString((Casa) requireActivity(), R.string.next),
                    "next",
                    null,
                    this,
                    status);
        }
        ToolbarView toolbarView = findToolbarView();
        if (toolbarView != null) {
            toolbarView.setVisibility(View.VISIBLE);
            // The buttons are cleared first, so repeated calls do not stack duplicates. The five
            // buttons map to PageActionClickListener codes 0 to 4 in the order they are added.
            toolbarView.clearButtons();
            toolbarView.addIconButton(UiUtils.getDrawable(R.drawable.allon, (Casa) requireActivity()), new PageActionClickListener(this, 0), UiUtils.getString((Casa) requireActivity(), R.string.art_all_on));

            toolbarView.addIconButton(UiUtils.getDrawable(R.drawable.btn_turn_off, (Casa) requireActivity()), new PageActionClickListener(this, 1), UiUtils.getString((Casa) requireActivity(), R.string.art_all_off));

            String detailsButtonLabel = UiUtils.getString((Casa) requireActivity(), R.string.info);
            toolbarView.addTextButton(new PageActionClickListener(this, 2), detailsButtonLabel);

            String disconnectButtonLabel = UiUtils.getString((Casa) requireActivity(), R.string.deselect);
            toolbarView.addTextButton(new PageActionClickListener(this, 3), disconnectButtonLabel);

            String deleteButtonLabel = UiUtils.getString((Casa) requireActivity(), R.string.delete);
            toolbarView.addTextButton(new PageActionClickListener(this, 4), deleteButtonLabel);
        }
    }

    @Override
    public final void onPageShown(Unit page) {
        // Showing a unit detaches it from the holder and hiding it adds it as a listener. Both
        // refresh the list.
        selectionState.removeChildIfAttached(page);
        refreshUi();
    }

    @Override
    public final void onPageHidden(Unit page) {
        selectionState.addListener(page);
        refreshUi();
    }

    @Override
    public final boolean onItemLongPressed(View view, Unit unit) {
        // Long-pressing a selected unit toggles it once its fixture is loaded. An unselected unit
        // goes through onPageHidden and has its current state set again.
        boolean confirmDeselect = isUnitSelected(unit);

        if (confirmDeselect) {
            if (unit.mode.hasDetails()) {
                unit.showDetails();
            }
        }
        else {
            this.onPageHidden(unit);
            if (selectionState != null) {
                unit.setState(unit.getState(), null);
            }
        }
        // Every long press is reported as handled.
        return true;
    }

    /** A unit the page's filter does not accept can't be chosen or controlled here. */
    public final boolean isDisabled(Unit unit) {
        return !isSelectable(unit);
    }

    /** The empty list offers to add units only to a manager of the site or network. */
    public final boolean isEditable() {
        return isRoleManager();
    }

    /** Back and close leave the scene's tabs. */
    public final void exitPage() {
        ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
    }

    @Override
    public final void removeItem(Unit unit) {
        // The list refreshes only when the unit was a member.
        if (((Scene) selectionState.primary).hasMember(unit)) {
            Scene s = (Scene) selectionState.primary;
            if (s.hasMember(unit)) {
                s.removeMember(unit);
            }
            refreshUi();
        }
    }

    @Override
    public final boolean handleItemTouch(View view, MotionEvent event, Unit unit) {
        // Even a selected, enabled, online unit is refused unless the mode's ordinal is 0, 1, 3 or
        // 4. For example, ordinal 2 returns false.
        int code = ControlTypes.ordinal(mode);
        boolean editable = true;
        // Only selected, enabled and online units take touches; the mode may restrict them further.
        if ((code != 0 && (code != 1 && code != 3 ? code != 4 : !isUnitSelected(unit)) || isDisabled(unit) ? true : !unit.online) || !isUnitSelected(unit)) {
            editable = false;
        }
        if (editable) {
            this.handleTouch(event, unit);
        }
        return editable;
    }
}
