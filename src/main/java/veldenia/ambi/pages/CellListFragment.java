/*
 * Lists the cells of one network, or of a local site, in a RecyclerView and handles taps, long
 * presses, drags and toolbar buttons according to the page mode. Most handlers map this.mode
 * through ControlTypes.category and branch on the result (0 to 4), so one gesture may toggle a
 * unit, select it, open its page or do nothing. bindSelection turns child cells into adapter items
 * through the renderer map, or submits one empty-state item when there are none. Change callbacks
 * call refreshUi only when the changed unit or network belongs to this page. Actions that need
 * permission go through requireRole with callback objects. The two touch handlers share the drag
 * fields.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.model.SiteGroup;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.devices.items.EmptyItem;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.ui.dialog.ShapedDialogBuilder;
import controllers.UnitController;
import types.ControlTypes;
import app.recyclerview.SpacingItemDecoration;
import app.dispatch.TaskDispatcher;
import app.bluetooth.gatt.ResultHandler;
import app.devices.items2.ItemFactory;
import app.devices.items2.ItemLongClickListener;
import app.devices.items2.ItemSelectionListener;
import app.model.Cell;
import app.model.CellType;
import app.model.FixtureControl;
import app.model.Controllable;
import app.model.Fixture;
import app.model.KeyRole;
import app.model.Unit;
import app.model.UnitTitle;
import app.messaging.DeferredAction;
import app.log.DeviceLog;
import app.log.DialogClickListener;
import app.log.DisplayUtils;
import tasks.ActionFilter;
import transitions.TransitionOptions;
import app.vnode.NodeController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class CellListFragment extends RecyclerPage implements ItemSelectionListener, ItemLongClickListener, Refreshable {
    /**
     * Touch coordinates recorded on ACTION_DOWN and replaced when a drag starts; a move starts a
     * drag only when both coordinates differ from these.
     */
    public int dragStartX;
    public int dragStartY;
    /**
     * Adapter position of the view being dragged, read from the RecyclerView when the drag begins.
     */
    public int dragPosition;
    /**
     * Fixture id offered in the add prompt; promptFixtureId replaces it with the id stored in the
     * templateId file when that file yields one.
     */
    public int fixtureId;

    /**
     * Creates a Unit in the network and binds the fixture; if setFixture reports failure, a
     * "Network is full" message is shown and nothing else happens. Only with the manager role does
     * it go on to mark the unit modified, attach a controller, apply a preset, seed control values
     * and pick a free name; without that role the unit keeps the state setFixture left it in.
     */
    public static void duplicateUnit(Casa casa, Network2 network, Fixture fixture) {
        Unit unit = new Unit(network);
        if (!unit.setFixture(fixture)) {
            UiUtils.showMessage(casa, "Full", null, "Network is full", -1, null, -1, null);
            return;
        }
        if (network.hasRole(KeyRole.RoleManager)) {
            unit.setModified(true);
            unit.setController(new UnitController(unit));
            ArrayList presets = unit.getPresets();
            int i = 0;
            // Only the first preset is used, through its effective fallback; an empty preset list
            // skips this step.
            if (!presets.isEmpty()) {
                unit.applyPreset(((UnitTitle) presets.get(0)).getEffectiveFallback(), null);
            }
            // Spread the initial values of the adjustable controls in steps of 0.1.
            for (FixtureControl control : (ArrayList<FixtureControl>) unit.mode.getControls()) {
                boolean persistent = control.isPersistent();
                int type = control.getDataType();
                // Controls of data types 19, 18 and 13, and type 15 with a nonzero owner, are
                // skipped and do not advance i. Example: three eligible controls get valueAt(0.1),
                // valueAt(0.2) and valueAt(0.3) in list order, whatever skipped controls lie
                // between them.
                if (type != 19 && type != 18 && (type != 15 || control.owner != 0) && type != 13) {
                    i++;
                    int value = control.valueAt(i * 0.1F);
                    control.writeValue(value, unit.state);
                    // Persistent controls also keep the written value in savedValues under their
                    // key, stored as a double.
                    if (persistent) {
                        unit.savedValues.put(control.getKey(), (double) value);
                    }
                }
            }
            // Pick a name that is not yet taken in the network.
            String name = unit.name();
            int category = unit.deviceId;
            // Name collisions are checked by name together with deviceId, so the same name under
            // another category does not count as taken.
            if (network.findUnit(name, category) != null) {
                // Example: if "Lamp" and "Lamp 2" exist in the network, the unit becomes "Lamp 3".
                // The unit itself, already added, is left out of the lookup by its id.
                for (int n = 2; n < 256; n++) {
                    String candidate = name + " " + n;
                    if (network.findUnit(candidate, category) == null) {
                        unit.setName(candidate);
                        return;
                    }
                }
                return;
            }
            // With no collision, the unit keeps the name it already reports, set here explicitly.
            unit.setName(name);
        }
    }

    /**
     * Returns 1 by default, 2 for a unit dropped on a group, and 3 for a unit dropped on a unit.
     * Cases 2 and 3 apply only when the drop point lies in the target's central region. The point
     * is the view's global left/top plus the rounded dx/dy, so dx and dy are offsets inside the
     * view. Example: for a 200x100 view, dHor is 100 and dVer is 25, so 50 is trimmed from each
     * side and 25 from top and bottom, leaving the middle 100x50.
     */
    public static int getDropMode(Cell localCell, Cell dropTarget, View view, float dx, float dy) {
        int mode = 1;
        Rect targetBnds = new Rect();
        view.getGlobalVisibleRect(targetBnds);
        Point point = new Point(targetBnds.left + Math.round(dx), targetBnds.top + Math.round(dy));
        // Only the central area of the target counts as a drop onto it.
        float dHor = (targetBnds.right - targetBnds.left) * 0.5f;
        float dVer = ((targetBnds.bottom - targetBnds.top) * 0.5f) / 2.0f;
        targetBnds.top += Math.round(dVer);
        targetBnds.bottom -= Math.round(dVer);
        targetBnds.left += Math.round(dHor / 2.0f);
        targetBnds.right -= Math.round(dHor / 2.0f);
        if (targetBnds.contains(point.x, point.y)) {
            // Other pairs of cell types keep mode 1 even inside the central region.
            if (localCell.cellType == CellType.CellTypeUnit && dropTarget.cellType == CellType.CellTypeGroup) {
                mode = 2;
            } else if (localCell.cellType == CellType.CellTypeUnit && dropTarget.cellType == CellType.CellTypeUnit) {
                mode = 3;
            }
        }
        return mode;
    }

    @Override
    public final boolean handleGroupTouch(final View view, MotionEvent event, Controllable cell) {
        if (this.mode == 3) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case 0:
                    this.dragStartX = x;
                    this.dragStartY = y;
                    break;
                case 1:
                case 3:
                    endDrag();
                    break;
                case 2:
                    // A drag begins once per gesture, while dragView is null, and only when x and
                    // y both changed, so a purely horizontal or vertical move does not start it.
                    // The view is made invisible (4) while the system draws its shadow, and
                    // endDrag runs on up or cancel.
                    if (this.dragView == null && this.dragStartX != x && this.dragStartY != y) {
                        this.dragStartX = x;
                        this.dragStartY = y;
                        // The adapter position is read before the view is hidden and handed to the
                        // drag.
                        this.dragPosition = ((RecyclerView) this.binding.recyclerView).getChildAdapterPosition(view);
                        this.dragView = view;
                        view.setVisibility(4);
                        view.startDragAndDrop(null, new View.DragShadowBuilder(view), null, 0);
                        break;
                    }
                    break;
            }
            return true;
        }
        boolean editable = canEdit(cell);
        if (editable) {
            handleTouch(event, cell);
        }
        return editable;
    }

    @Override
    public final boolean handleItemTouch(final View view, MotionEvent event, Unit unit) {
        int x;
        int y;
        if (this.mode == 3) {
            x = (int) event.getX();
            y = (int) event.getY();
            switch (event.getAction()) {
                case 0:
                    this.dragStartX = x;
                    this.dragStartY = y;
                    break;
                case 1:
                case 3:
                    endDrag();
                    break;
                case 2:
                    if (this.dragView == null && this.dragStartX != x && this.dragStartY != y) {
                        this.dragStartX = x;
                        this.dragStartY = y;
                        this.dragPosition = ((RecyclerView) this.binding.recyclerView).getChildAdapterPosition(view);
                        this.dragView = view;
                        view.setVisibility(4);
                        view.startDragAndDrop(null, new View.DragShadowBuilder(view), null, 0);
                        break;
                    }
                    break;
            }
            return true;
        }
        boolean ok = false;
        int category = ControlTypes.category(this.mode);
        // Category 0 or 4 passes outright, 1 or 3 pass only when isSelectable(unit) holds, and 2
        // or any other value fails. showOverheatWarning is evaluated only after the category test
        // passes.
        if ((category == 0 || (category != 1 && category != 3 ? category == 4 : isSelectable(unit)))
                && !showOverheatWarning(unit)) {
            ok = unit.online;
        }
        if (ok) {
            handleTouch(event, unit);
        }
        return ok;
    }

    @Override
    public final void onUnitChanged(Unit unit) {
        if (this.network != null && this.network.getUnits().stream().anyMatch(new CellMatcher(0, unit))) {
            refreshUi();
        }
    }

    @Override
    public final boolean onUnitMenu(View view, Unit unit) {
        int category = ControlTypes.category(this.mode);
        if (category != 0 && category != 2) {
            if (category == 4 && unit.mode.isLoaded()) {
                unit.toggle();
            }
            return true;
        }
        openUnitPage(view, unit);
        return true;
    }

    @Override
    public final void onClick(View v) {
        DeviceLog.info(this + "onClick " + v);
        if (v.getTag() == "back") {
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
            return;
        }
        if (v.getTag() == "close") {
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
            return;
        }
        if (v.getTag() == "edit") {
            requestRename();
            return;
        }
        // On a network page "add" goes to the fixture-id prompt; on a site page a network must be
        // picked first.
        if (v.getTag() == "add") {
            if (this.network != null) {
                promptFixtureId();
                return;
            } else {
                showNetworkPicker(v);
                return;
            }
        }
        // "cancel" acts only in mode 5, going back to mode 1; in other modes it is ignored.
        if (v.getTag() == "cancel") {
            int i = this.mode;
            if (i == 5 && i == 5) {
                setMode(1);
                return;
            }
            return;
        }
        // "done" in mode 2 reports the selected unit to pageCallback, if one is set, and then pops
        // the page. In mode 5 it asks for a group name, and DialogClickListener(this, et, 22)
        // handles the confirm. Every other mode returns to mode 1.
        if (v.getTag() == "done") {
            int i2 = this.mode;
            if (i2 == 2) {
                if (i2 == 2) {
                    PageListener2 callback = this.pageCallback;
                    if (callback != null) {
                        callback.onPageHidden(getSelectedUnit());
                    }
                    ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
                    return;
                }
                return;
            }
            if (i2 == 5) {
                if (i2 == 5) {
                    View v2 = ((Casa) requireActivity()).getLayoutInflater().inflate(2131492942, null);
                    ((TextInputLayout) v2.findViewById(2131297362)).setHint(2131821516);
                    TextInputEditText et = (TextInputEditText) v2.findViewById(2131297361);
                    et.setInputType(8192);
                    et.setText(2131821516);
                    ShapedDialogBuilder builder = UiUtils.createDialog((Casa) requireActivity(), -1, null, 2131821956, null, 2131821962, new DialogClickListener(this, et, 22), 2131820638, null);
                    builder.setView(v2);
                    UiUtils.showDialog((Casa) requireActivity(), "enterGroupName", builder, true);
                    return;
                }
                return;
            }
            setMode(1);
            return;
        }
        if (v.getTag() == "select") {
            // Marks every unit under the root cell as selected or unselected and then redraws; the
            // third argument is true only when a root exists and has no network.
            forEachUnit(getRootCell(), true, getRootCell() != null && getRootCell().network == null);
            refreshUi();
            return;
        }
        if (v.getTag() == "unselect") {
            forEachUnit(getRootCell(), false, getRootCell() != null && getRootCell().network == null);
            refreshUi();
            return;
        }
        // Grouping is offered only in mode 1 at the root cell of a network page; the work runs in
        // AdminRoleCallback variant 1 once the manager role is granted.
        if (v.getTag() == "group" && this.mode == 1 && getRootCell() != null && getRootCell().cellType == CellType.CellTypeRoot && this.network != null) {
            this.network.requireRole(KeyRole.RoleManager, new AdminRoleCallback(this, 1));
        }
    }

    @Override
    public final void refresh2() {
        boolean[] customControls = new boolean[3];
        if (this.network != null) {
            for (Unit unit2 : (ArrayList<Unit>) this.network.getUnits()) {
                Fixture fixture = unit2.mode;
                if (fixture != null) {
                    fixture.collectControlKinds(customControls);
                }
            }
        } else if (this.localSite != null) {
            Iterator iterator = this.localSite.networks.iterator();
            while (iterator.hasNext()) {
                for (Unit unit3 : (ArrayList<Unit>) ((Network2) iterator.next()).getUnits()) {
                    Fixture fixture2 = unit3.mode;
                    if (fixture2 != null) {
                        fixture2.collectControlKinds(customControls);
                    }
                }
            }
        }
        GridHelpDialog ovr = GridHelpDialog.create((Casa) requireActivity(), this.parentScreen);
        switch (ControlTypes.category(this.mode)) {
            case 0:
                if (this.localSite == null) {
                    ovr.addTextRow(2131820668, 2131821253);
                }
                // The edit row appears on network pages and on site pages where the role includes
                // manager.
                if (this.localSite == null || this.localSite.getRole().includes(KeyRole.RoleManager)) {
                    ovr.addTextRow(2131820662, this.localSite != null ? 2131821314 : 2131821241);
                }
                ovr.addIconRow(2131231117, this.localSite != null ? 2131821327 : 2131821276, UiUtils.tint);
                ovr.addIconRow(this.localSite != null ? 2131231044 : 2131231029, this.localSite != null ? 2131821323 : 2131821239, UiUtils.tint);
                if (getRootCell() != null && getRootCell().cellType == CellType.CellTypeRoot && this.localSite == null) {
                    ovr.addIconRow(2131231029, 2131821237, UiUtils.tint);
                }
                // Inside this block localSite is null, so the ternaries below always pick the
                // network-page strings.
                if (this.localSite == null) {
                    ovr.addIconRow(2131231045, 2131821268, UiUtils.tint);
                    if (customControls[0]) {
                        ovr.addIconRow(2131231129, this.localSite != null ? 2131821325 : 2131821269, UiUtils.tint);
                    }
                    if (customControls[2] && this.localSite == null) {
                        ovr.addIconRow(2131231129, 2131821270, UiUtils.tint);
                    }
                    if (customControls[1]) {
                        ovr.addIconRow(2131231044, this.localSite != null ? 2131821320 : 2131821267, UiUtils.tint);
                    }
                }
                // The manual-control row depends on the network setting, so it never appears on a
                // site page.
                if (this.network != null && this.network.isManualControlEnabled()) {
                    ovr.addIconRow(2131231001, 2131821271, UiUtils.tint);
                }
                break;
            case 1:
                ovr.addTextRow(2131820638, 2131821272);
                ovr.addTextRow(2131820659, 2131821273);
                LightingColorFilter lightingColorFilter = UiUtils.tint;
                ovr.addIconRow(2131231029, 2131821237, lightingColorFilter);
                ovr.addIconRow(2131231117, 2131821274, lightingColorFilter);
                ovr.addIconRow(2131231117, 2131821275, lightingColorFilter);
                break;
            case 2:
                if (this.localSite != null) {
                    ovr.addIconRow(2131230993, 2131821315, UiUtils.tint);
                }
                ovr.addTextRow(2131820659, this.localSite != null ? 2131821317 : 2131821243);
                ovr.addIconRow(2131231117, this.localSite != null ? 2131821319 : 2131821251, UiUtils.tint);
                if (getRootCell() != null && getRootCell().cellType == CellType.CellTypeRoot && this.localSite == null) {
                    ovr.addIconRow(2131231117, 2131821252, UiUtils.tint);
                }
                ovr.addIconRow(2131231065, this.localSite != null ? 2131821318 : 2131821244, UiUtils.tint);
                if (this.localSite == null) {
                    ovr.addIconRow(2131231065, 2131821246, UiUtils.tint);
                    ovr.addIconRow(2131231065, 2131821248, UiUtils.tint);
                }
                ovr.addIconRow(2131231022, this.localSite != null ? 2131821316 : 2131821242, UiUtils.tint);
                Network2 network = this.network;
                if (network != null && network.isManualControlEnabled()) {
                    ovr.addIconRow(2131231001, 2131821271, UiUtils.tint);
                }
                break;
            case 4:
                ovr.addTextRow(2131820659, 2131821256);
                LightingColorFilter lightingColorFilter3 = UiUtils.tint;
                ovr.addIconRow(2131231067, 2131821255, lightingColorFilter3);
                // In category 4 one row changes with whether anything is selected.
                if (!this.selectedCells.isEmpty()) {
                    ovr.addIconRow(2131231055, 2131821258, lightingColorFilter3);
                } else {
                    ovr.addIconRow(2131231073, 2131821261, lightingColorFilter3);
                }
                ovr.addIconRow(2131231117, 2131821264, lightingColorFilter3);
                ovr.addIconRow(2131231117, 2131821265, lightingColorFilter3);
                ovr.addIconRow(2131231055, 2131821266, lightingColorFilter3);
                ovr.addIconRow(2131231022, 2131821263, lightingColorFilter3);
                ovr.addIconRow(2131231029, 2131821257, lightingColorFilter3);
                ovr.addIconRow(2131231045, 2131821268, lightingColorFilter3);
                if (customControls[0]) {
                    ovr.addIconRow(2131231129, 2131821269, lightingColorFilter3);
                }
                if (customControls[2]) {
                    ovr.addIconRow(2131231129, 2131821270, lightingColorFilter3);
                }
                if (customControls[1]) {
                    ovr.addIconRow(2131231044, 2131821267, lightingColorFilter3);
                }
                break;
            default:
                return;
        }
        ovr.show(((Casa) requireActivity()).getSupportFragmentManager(), "UnitGridHelp");
    }

    @Override
    public final void bindSelection() {
        List cells = getChildCells();
        if (!cells.isEmpty()) {
            LinkedList items = new LinkedList<>();
            for (Cell cell : (List<Cell>) cells) {
                ItemFactory factory = (ItemFactory) this.cellRendererMap.get(cell.cellType);
                if (factory != null) {
                    items.add(factory.createItem((Casa) requireActivity(), cell, null, this.mode, this.selectionListener, new ModeFunction(4, this),
                            new SpacingItemDecoration(2131166054, (Casa) requireActivity()), this, this, new ReorderDragListener2(this)));
                }
            }
            this.adapter.submitList(items);
        } else {
            Bitmap bitmap;
            // Empty state: the image depends on whether this is a site page and is scaled to
            // 512x512, while title and message depend on mode 2 and site presence.
            if (this.localSite != null) {
                bitmap = BitmapFactory.decodeResource(((Casa) requireActivity()).getResources(), 2131230859);
            } else {
                bitmap = BitmapFactory.decodeResource(((Casa) requireActivity()).getResources(), 2131230854);
            }
            Bitmap scaled = UiUtils.scaleBitmap(bitmap, 512, 512);
            boolean canAdd = false;
            // A LightingColorFilter with multiply 0 replaces the image's RGB with the given colour
            // and keeps its alpha.
            LightingColorFilter filter = new LightingColorFilter(0,
                    ((Casa) requireActivity()).getResources().getColor(2131099820, null));
            String title = this.mode != 2 ? UiUtils.getString((Casa) requireActivity(), this.localSite != null ? 2131821933 : 2131821513)
                    : UiUtils.getString((Casa) requireActivity(), 2131822158);
            String message = this.mode != 2 && this.localSite != null ? UiUtils.getString((Casa) requireActivity(), 2131821932)
                    : UiUtils.getString((Casa) requireActivity(), 2131821512);
            int colorId = DisplayUtils.isDarkStyle() ? 2131099812 : 2131099811;
            int color = ((Casa) requireActivity()).getResources().getColor(colorId, null);
            // The add action is offered outside mode 2 when there is no site or the site role
            // includes manager; ClickDispatcher(20, this) handles it.
            if (this.mode != 2) {
                SiteGroup site = this.localSite;
                if (site == null || site.getRole().includes(KeyRole.RoleManager)) {
                    canAdd = true;
                }
            }
            ClickDispatcher action = new ClickDispatcher(20, this);
            List emptyItems = Collections.singletonList(new EmptyItem(scaled, filter, title, message, color, canAdd, action));
            this.adapter.submitList(emptyItems);
        }
    }

    /**
     * Opens NetworkListPage at 320x400 anchored on v. The same ActionFilter(29) goes to both the
     * TaskDispatcher and page.networkFilter, so the list and the dispatcher use one filter.
     */
    public final void showNetworkPicker(View v) {
        ActionFilter filter = new ActionFilter(29);
        SiteGroup site = this.localSite;
        NetworkListPage page = (NetworkListPage) UI.openPage((Casa) requireActivity(), "showNetworks", NetworkListPage.class, true, true, this, v, BaseScreenFragment.rectOf(320, 400));
        page.init(((Casa) requireActivity()).domain, UiUtils.getString((Casa) requireActivity(), 2131821083), new TaskDispatcher(this, filter, site, 15));
        page.networkFilter = filter;
    }

    /** True while the page shows cells of its network or site (the empty item does not count). */
    public final boolean hasItems() {
        return !getChildCells().isEmpty();
    }

    /**
     * The prompt starts from fixtureId, overridden by the "id" field of the templateId JSON in the
     * data dir when that file reads as an object. Example: with the field at 0 and the file
     * holding id 12, the dialog shows "12" and the field becomes 12. CallbackAdapter(this, 4,
     * casa) handles the entry.
     */
    public final void promptFixtureId() {
        final Casa casa = (Casa) requireActivity();
        File dataDir = casa.domain.getDataDir();
        File templateFile = new File(dataDir, "templateId");
        JSONObject object = UiUtils.readJson(templateFile);
        int id = this.fixtureId;
        if (object != null) {
            id = object.optInt("id", id);
        }
        this.fixtureId = id;
        UiUtils.showInputDialog(casa, "TemplateFixtureId", null, String.valueOf(id), "Fixture ID",
                new CallbackAdapter(this, 4, casa));
    }

    /**
     * On a network page the manager role is requested first. On a site page the callback runs at
     * once, but only when the site role includes manager; with neither, nothing happens.
     */
    public final void requestRename() {
        AdminRoleCallback cb = new AdminRoleCallback(this, 0);
        if (this.network != null) {
            this.network.requireRole(KeyRole.RoleManager, cb);
        } else if (this.localSite != null && this.localSite.getRole().includes(KeyRole.RoleManager)) {
            cb.onDone(true);
        }
    }

    @Override
    public final boolean onItemLongPressed(View view, Unit unit) {
        switch (ControlTypes.category(this.mode)) {
            case 0:
                if (!showOverheatWarning(unit)) {
                    if (unit.mode.isLoaded()) {
                        unit.toggle();
                    } else {
                        ((Casa) requireActivity()).domain.loadFixtureFromServer(unit.mode, null);
                    }
                }
                break;
            case 1:
            case 3:
            case 4:
                toggleSelection(unit);
                break;
            case 2:
                openUnitPage(view, unit);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public final void onItemTapped(Unit unit) {
        int category = ControlTypes.category(this.mode);
        if ((category == 0 || (category != 1 && category != 3 ? category == 4 : isSelectable(unit)))
                && !showOverheatWarning(unit) && unit != null && unit.online) {
            showDeviceMenu(this.mode == 1 ? 2 : 1, unit);
        }
    }

    @Override
    public final boolean openCellDetails(View view, Cell cell) {
        switch (ControlTypes.category(this.mode)) {
            case 0:
            case 1:
            case 2:
                showItemSheet(view, cell);
                return true;
            default:
                return true;
        }
    }

    @Override
    public final boolean onItemHold(View view, Cell cell) {
        showItemSheet(view, cell);
        return true;
    }

    @Override
    public final boolean openSubPage(Network2 net) {
        showNetworkPage(net);
        return true;
    }

    @Override
    public final boolean onNetworkOpened(Network2 net) {
        showNetworkPage(net);
        return true;
    }

    @Override
    public final void onNetworkChanged(Network2 net) {
        if (this.localSite != null && this.localSite.networks.stream().anyMatch(new FilterPredicate(1, net))) {
            refreshUi();
        } else if (net == this.network) {
            refreshUi();
        }
    }

    public final void showNetworkPage(Network2 net) {
        // A null network or a destroyed activity is ignored. Pro networks run the deferred action
        // only through confirmProWarning, and others run it at once.
        UI ui = ((Casa) requireActivity()).ui;
        if (net != null) {
            if (!ui.casa.isDestroyed()) {
                DeferredAction task = new DeferredAction(ui, net, true);
                if (net.isPro()) {
                    ui.confirmProWarning(task);
                } else {
                    task.run();
                }
            }
        }
    }

    @Override
    public final void onGroupTapped(Controllable fixture) {
        if (this.mode == 1 && this.network != null && this.network.isLoaded()) {
            showDeviceMenu(0, fixture);
        }
    }

    @Override
    public final void onGroupLongPressed(Controllable fixture) {
        if (this.mode == 1 && this.network != null && this.network.isLoaded()) {
            fixture.toggle();
        }
    }

    @Override
    public final void onNetworkTap(Network2 net) {
        if (this.mode == 1 && net != null && net.isLoaded()) {
            showDeviceMenu(0, net);
        }
    }

    @Override
    public final void removeItem(Unit unit) {
        int category = ControlTypes.category(this.mode);
        if (category == 3 || category == 4) {
            onUnitTapped(unit);
            return;
        }
        Fixture fixture = unit.mode;
        if (fixture != null && fixture.isDali() && !NodeController.isOrphaned(unit) && unit.getIntSetting("vnode.host", 0).intValue() > 0) {
            UiUtils.showConfirm((Casa) requireActivity(), "daliVirtualNode_delete", -1, 2131820987, 2131820677, null, -1, null);
            return;
        }
        if (unit.getNetwork().isAccessible()) {
            ResultHandler handler = new ResultHandler(this, 15, unit);
            unit.context.requireRole(KeyRole.RoleAdmin, handler);
        }
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar ab = obtainToolbarController();
        if (ab == null) {
            return;
        }
        switch (ControlTypes.category(this.mode)) {
            case 0:
                // The network name is trimmed, and a null or blank name falls back to a default
                // title. Group and edit buttons need an unlocked network and the manager role.
                if (this.network != null) {
                    String name = this.network.name;
                    if (name != null) {
                        name = name.trim();
                    }
                    ab.setTitle(TextUtils.isEmpty(name) ? UiUtils.getString((Casa) requireActivity(), 2131822295) : name);
                    if (!this.network.locked && isRoleManager()) {
                        ab.showLeadingText(UiUtils.getString((Casa) requireActivity(), 2131820668), "group", null, this, Boolean.TRUE);
                        ab.showTrailingText(UiUtils.getString((Casa) requireActivity(), 2131820662), "edit", null, this, Boolean.TRUE);
                    }
                } else if (this.localSite != null) {
                    String siteName = this.localSite.siteName.trim();
                    ab.setTitle(TextUtils.isEmpty(siteName) ? UiUtils.getString((Casa) requireActivity(), 2131822297) : siteName);
                    if (isRoleManager()) {
                        ab.showTrailingText(UiUtils.getString((Casa) requireActivity(), 2131820662), "edit", null, this, Boolean.TRUE);
                    }
                }
                return;
            case 1:
                // In category 1, "done" is enabled only with a selection, and "unselect" appears
                // only in multi-select.
                ArrayList selection = this.selectedCells;
                boolean hasSelection = !selection.isEmpty();
                ab.setTitle(UiUtils.getString((Casa) requireActivity(), 2131822294));
                ab.showTrailingPair(UiUtils.getString((Casa) requireActivity(), 2131820659), "done", null, this, hasSelection);
                if (this.isMultiSelect) {
                    ab.showTrailingImage("unselect", UiUtils.getDrawable(((Casa) requireActivity()).getResources(), 2131231055), this, hasSelection);
                }
                return;
            case 2:
                // "add" appears on a site page without a network, or on a network page when the
                // domain has both an admin session and an update channel.
                if ((this.localSite != null && this.network == null) || (this.network != null && ((Casa) requireActivity()).domain.adminSession != null && ((Casa) requireActivity()).domain.updateChannel != null)) {
                    ab.showLeadingText("", "add", UiUtils.getDrawable(((Casa) requireActivity()).getResources(), 2131230993), this, Boolean.TRUE);
                }
                ab.showTrailingText(UiUtils.getString((Casa) requireActivity(), 2131820659), "done", null, this, Boolean.TRUE);
                return;
            case 4:
                ab.showLeadingText(UiUtils.getString((Casa) requireActivity(), 2131820659), "cancel", null, this, Boolean.TRUE);
                ArrayList selection2 = this.selectedCells;
                // The title uses separate quantity strings for 0, 1 and more; the trailing pair
                // swaps between "select" and "unselect", with the matching icon, by whether
                // anything is selected.
                int count = selection2.size();
                ab.setTitle(UiUtils.getQuantityString((Casa) requireActivity(),
                        count == 0 ? 2131821522 : count == 1 ? 2131821524 : 2131821523, count));
                boolean hasSelection2 = count > 0;
                ab.showTrailingImage("done", UiUtils.getDrawable(((Casa) requireActivity()).getResources(), 2131231033), this, hasSelection2);
                String tag = hasSelection2 ? "unselect" : "select";
                int iconId = !hasSelection2 ? 2131231073 : 2131231055;
                ab.showTrailingPair("", tag, UiUtils.getDrawable(((Casa) requireActivity()).getResources(), iconId), this, Boolean.TRUE);
                return;
            default:
                return;
        }
    }

    public final void showItemSheet(View parentView, Cell cell) {
        // Creates a UnitGridPage with this as parent, sets its lastId to the cell's groupId and
        // sets it up with the cell's network, the mode and the selected unit. Results go to
        // pageCallback when set, else to this page. The sheet replaces the bottom-navigation
        // container when the contentView's grandparent holds one, otherwise android.R.id.content.
        // It is added to the back stack under its class name.
        String sheetClass = UnitGridPage.class.getName();
        UnitGridPage sheetPage = (UnitGridPage) BaseScreenFragment.initFragment((Casa) requireActivity(), sheetClass, this, null, null, false);
        Network2 network = cell.network;
        int groupId = cell.groupId;
        int mode = this.mode;
        Unit selected = getSelectedUnit();
        PageListener2 callback = this.pageCallback;
        PageListener2 target = callback != null ? callback : this;
        SceneFilter infoProvider = this.selectionListener;
        sheetPage.lastId = groupId;
        // Collections.singletonList accepts null, so with no selected unit the list holds one null
        // element.
        sheetPage.setup(network, null, mode, Collections.singletonList(selected), target, infoProvider);
        FragmentTransaction transaction = UiUtils.beginTransaction(((Casa) requireActivity()).getSupportFragmentManager());
        transaction.setReorderingAllowed(true);
        BottomNavigationView bm = null;
        View bottombar;
        ViewParent viewParent;
        if (this.contentView != null && (viewParent = this.contentView.getParent()) != null) {
            bottombar = (View) viewParent.getParent();
        } else {
            bottombar = null;
        }
        if (bottombar != null) {
            bm = (BottomNavigationView) bottombar.findViewById(2131297151);
        }
        transaction.replace(bm != null ? 2131297036 : android.R.id.content, sheetPage, sheetClass);
        transaction.addToBackStack(sheetClass);
        // Without a parent view the sheet opens with no shared-element transition.
        if (parentView != null) {
            TransitionOptions transitionOptions = new TransitionOptions();
            sheetPage.setSharedElementEnterTransition(transitionOptions);
            // The tile's view carries no transition name of its own: it takes the one the sheet's
            // frame has (EditPage), so the two are paired.
            androidx.core.view.ViewCompat.setTransitionName(parentView, "shared_element_container");
            transaction.addSharedElement(parentView, "shared_element_container");
        }
        transaction.commit();
    }

    @Override
    public final void requestAdminAction(Network2 network) {
        SiteGroup site = this.localSite;
        network.requireRole(KeyRole.RoleAdmin, new NetworkResultCallback(this, network, site, 0));
    }

    @Override
    public final void onNetworkSynced(Network2 net) {
        if (net != null && net == this.network) {
            refreshUi();
        }
    }

    @Override
    public final void reorderItems(Cell itemCell) {
        int category = ControlTypes.category(this.mode);
        if (category == 2 || category == 3 || category == 4) {
            // Moves the children of the cell into its parent at the cell's position and renumbers the siblings.
            Cell parent = itemCell.parent;
            int startPos = itemCell.position;
            int additionalPos = itemCell.childList().size() - 1;
            // With one child or none, no siblings are shifted.
            if (additionalPos > 0) {
                for (Cell cell : (ArrayList<Cell>) parent.childList()) {
                    int position = cell.position;
                    if (position > startPos) {
                        cell.setIndex(position + additionalPos, true);
                    }
                }
            }
            for (Cell child : (ArrayList<Cell>) itemCell.childList()) {
                child.removeFromParent(true);
                child.setIndex(startPos, true);
                parent.addChild(child, true);
                startPos++;
            }
            int i = 0;
            // Positions are reassigned in the parent's list order, so any duplicate positions left
            // by the moves are settled by that order; only cells whose position differs are
            // rewritten.
            for (Cell cell2 : (ArrayList<Cell>) parent.childList()) {
                if (i != cell2.position) {
                    cell2.setIndex(i, true);
                }
                i++;
            }
        }
    }
}
