/*
 * Base fragment for pages that show the cell tree of either one network or a site spanning several
 * networks, and keep a selection of those cells. Domain callbacks, registered in onResume and
 * removed in onPause, mostly end in refreshUi, which posts a redraw to the UI thread only while
 * the fragment is visible. setup must run first: it fixes the network or site, the mode and the
 * starting selection. The mode, classified by ControlTypes, decides how selection callbacks change
 * selectedCells and whether cells are editable. getRootCell builds the tree that selection, moving
 * and filtering work from, and subclasses supply setupViews, bindLayout and bindSelection.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.model.SiteGroup;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import types.ControlTypes;
import app.device.Device;
import filters.NodeFilter;
import app.actions.MappingFunction;
import app.bluetooth.gatt.FirmwareUpdater;
import app.devices.items2.ItemFactory;
import app.log.DeviceLog;
import swipe.TaggedWrapper;

import app.model.Cell;
import app.model.CellType;
import app.model.Controllable;
import app.model.FirmwareGrade;
import app.model.Fixture;
import app.model.KeyRole;
import app.model.SliderControl;
import app.model.TemperatureStatus;
import app.model.Unit;
import app.model.Vendor;

import veldenia.ambi.core.view.RoundedImageView;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.devices.renderer.AllUnitRenderer;
import veldenia.ambi.ui.main.devices.renderer.EmptyViewRenderer;
import veldenia.ambi.ui.main.devices.renderer.GroupUnitRenderer;
import veldenia.ambi.ui.main.devices.renderer.NearbyUnitRenderer;
import veldenia.ambi.ui.main.devices.renderer.RootUnitRenderer;
import veldenia.ambi.ui.main.devices.renderer.SingleUnitRenderer;
import veldenia.ambi.util.UiUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseUnitPage extends BaseScreenFragment implements PageListener2 {
    public View dragView;

    /**
     * Key and value of each entry are taken by the two MappingFunction instances; Collectors.toMap
     * throws on a repeated key, so each CellType may appear only once here.
     */
    public final Map cellRendererMap = (Map) Stream.of(new AbstractMap.SimpleImmutableEntry[]{
            new AbstractMap.SimpleImmutableEntry(CellType.CellTypeRoot, new ItemFactory(3)),
            new AbstractMap.SimpleImmutableEntry(CellType.CellTypeUnit, new ItemFactory(4)),
            new AbstractMap.SimpleImmutableEntry(CellType.CellTypeAllUnits, new ItemFactory(0)),
            new AbstractMap.SimpleImmutableEntry(CellType.CellTypeNearbyUnits, new ItemFactory(2)),
            new AbstractMap.SimpleImmutableEntry(CellType.CellTypeGroup, new ItemFactory(1))})
            .collect(Collectors.toMap(new MappingFunction(12), new MappingFunction(13)));
    /**
     * Starts at 1 and is replaced by setup or setMode; it is read only through
     * ControlTypes.classify or compared with 1 and 4.
     */
    public int mode = 1;
    public PageListener2 pageCallback;
    public Network2 network;
    public SiteGroup localSite;
    public SceneFilter selectionListener;
    /**
     * getSelectedUnit reads element 0, so insertion order matters.
     */
    public final ArrayList selectedCells = new ArrayList();
    public boolean pendingRefresh;
    public boolean isMultiSelect;
    /**
     * Both flags are derived in setup from the mode and from whether a site was given, and are not
     * updated by setMode.
     */
    public boolean isSingleSelect;

    @Override
    public final void onNetworkStateChanged(Network2 selected) {
        SiteGroup site = localSite;
        // A site page refreshes when the changed network is one of its own networks; a network
        // page refreshes only for its own network.
        if (site == null ? false : site.networks.stream().anyMatch(new FilterPredicate(1, selected))) {
            refreshUi();
        } else if (selected == network) {
            refreshUi();
        }
    }

    @Override
    public final void onCellsSorted() {
        refreshUi();
    }

    @Override
    public final void onUnitAdded(Unit unit) {
        refreshUi();
    }

    @Override
    public final void onUnitUpdated(Unit unit) {
        refreshUi();
    }

    /**
     * Counterpart of onResume: stops domain callbacks once the page is torn down.
     */
    @Override
    public final void onPause() {
        super.onPause();
        ((Casa) requireActivity()).domain.removeListener(this);
    }

    public boolean isCellSelected(Cell cell) {
        // Unit cells are matched by their unit through isUnitSelected, so another Cell instance
        // for the same unit still counts; other cells must be in the list themselves.
        if (cell.cellType != CellType.CellTypeUnit) {
            return selectedCells.contains(cell);
        }
        return isUnitSelected(cell.unit);
    }

    public boolean isUnitSelected(Unit unit) {
        return selectedCells.stream().anyMatch(new CellMatcher(1, unit));
    }

    public void onUnitTapped(Unit unit) {
        onPageShown(unit);
    }

    /**
     * Mode class 1 passes the root-derived value for the unit to SelectionConsumer, class 4 to
     * SelectionConsumer2 with flag 0; other classes change nothing. Either step is skipped when
     * there is no root cell or the mapped value is null, but the refresh always runs.
     */
    @Override
    public void onPageHidden(Unit unit) {
        switch (ControlTypes.classify(mode)) {
            case 1:
                Optional.ofNullable(getRootCell()).map(new ArgApplier(0, unit)).ifPresent(new SelectionConsumer(this, 1));
                break;
            case 4:
                Optional.ofNullable(getRootCell()).map(new ArgApplier(1, unit)).ifPresent(new SelectionConsumer2(this, unit, 0));
                break;
            default:
                break;
        }
        refreshUi();
    }

    @Override
    public void onPageShown(Unit unit) {
        // Class 1 empties the whole selection rather than touching one unit; class 4 goes through
        // SelectionConsumer2 with flag 1.
        switch (ControlTypes.classify(mode)) {
            case 1:
                selectedCells.clear();
                break;
            case 4:
                Optional.ofNullable(getRootCell()).map(new ArgApplier(2, unit)).ifPresent(new SelectionConsumer2(this, unit, 1));
                break;
            default:
                break;
        }
        refreshUi();
    }

    /**
     * Returns null on an empty selection; otherwise the unit field of the first stored cell,
     * whatever its type.
     */
    public final Unit getSelectedUnit() {
        ArrayList cells = this.selectedCells;
        return !cells.isEmpty() ? ((Cell) cells.get(0)).unit : null;
    }

    /**
     * A network page uses its network's grid directly. A site page builds its root in
     * localSite.cache, and null is returned when neither network nor site is set.
     */
    public Cell getRootCell() {
        Cell rootCell = null;
        Network2 network = this.network;
        if (network != null) {
            rootCell = network.grid;
        } else {
            SiteGroup localSite = this.localSite;
            if (localSite != null) {
                Cell rootCell2 = localSite.cache;
                Domain domain = localSite.domain;
                // The cache is created once and reused by later calls, while the loop below runs
                // again on every call.
                if (rootCell2 == null) {
                    localSite.cache = new Cell(domain);
                }

                for (Network2 network2 : (List<Network2>) localSite.networks) {
                    localSite.cache.addChild(network2.grid, false);
                }

                // A site with units but without an "all units" cell gets one appended
                if (localSite.cache.findByType(CellType.CellTypeUnit, true) != null && localSite.cache.findByType(CellType.CellTypeAllUnits, false) == null) {
                    Cell allUnitsCell = new Cell(domain);
                    try {
                        allUnitsCell.fromJson(new JSONObject("{\"type\":3,\"position\":1000}"));
                    } catch (JSONException jsonException) {
                        // A parse failure is only logged; the cell is still added as constructed.
                        DeviceLog.error(localSite + " init: " + jsonException, jsonException);
                    }
                    localSite.cache.addChild(allUnitsCell, false);
                }
                rootCell = localSite.cache;
            }
        }
        return rootCell;
    }

    @Override
    public final void onDataReset() {
        refreshUi();
    }

    @Override
    public void onNetworkChanged(Network2 network) {
        if (network == this.network) {
            refreshUi();
        }
    }

    @Override
    public final void onAllScenesChanged() {
        refreshUi();
    }

    @Override
    public final void onFixtureChanged(Fixture fixture) {
        boolean matches = false;
        Network2 network = this.network;
        if (network != null) {
            matches = network.getUnits().stream().map(new MappingFunction(17)).anyMatch(new FilterPredicate(2, fixture));
        }

        if (matches) {
            this.refreshUi();
        }

    }

    @Override
    public final void onUnitStateChanged(Unit unit) {
        refreshUi();
    }

    /**
     * Moves the cell under its grandparent at the root cell's position. The grandparent is read
     * before removeFromParent, and the cell is added only after the loop, so it is not among the
     * siblings being shifted. Needs a cell with parent and grandparent, and a root cell.
     */
    public final void moveCell(Cell cell) {
        Cell parent = cell.parent.parent;
        Cell root = getRootCell();
        int index = root.position;
        cell.removeFromParent(true);
        cell.setIndex(index, true);

        // Shift siblings that collide with the new position
        for (Cell child : parent.childList()) {
            if (child.position >= index && child.position == index) {
                index++;
                child.setIndex(index, true);
            }
        }

        parent.addChild(cell, true);
    }

    /**
     * hide=true adds every unit cell below to the selection (onPageHidden), false takes it out.
     * Non-unit cells are descended into only when recursive.
     */
    public final void forEachUnit(Cell cell, boolean hide, boolean recursive) {
        if (cell != null) {
            for (Cell child : cell.childList()) {
                if (child.cellType == CellType.CellTypeUnit) {
                    if (hide) {
                        onPageHidden(child.unit);
                    } else {
                        onPageShown(child.unit);
                    }
                } else if (recursive) {
                    forEachUnit(child, hide, true);
                }
            }

        }
    }

    public final boolean isRoleManager() {
        // A site page decides by the site's role alone, even when a network is also set.
        SiteGroup site = localSite;
        if (site != null) {
            return (site.getRole().includes(KeyRole.RoleManager));
        }

        Network2 network = this.network;
        if (network == null) {
            return false;
        } else {
            return network.hasRole(KeyRole.RoleManager);
        }
    }

    /**
     * Undoes highlight: removes the background's color filter and every drawable in the overlay.
     * Nothing happens when the view lacks that image view.
     */
    public static void clearHighlight(View view) {
        RoundedImageView roundedImageView = (RoundedImageView) view.findViewById(2131297783);
        if (roundedImageView != null) {
            Drawable drawable = roundedImageView.getBackground();
            drawable.clearColorFilter();
            roundedImageView.getOverlay().clear();
        }

    }

    public static void highlight(View view) {
        RoundedImageView imageView = (RoundedImageView) view.findViewById(2131297783);
        if (imageView != null) {
            Drawable background = imageView.getBackground();
            // The background itself is tinted in multiply mode and added to the overlay;
            // clearHighlight reverses both.
            background.setColorFilter(new PorterDuffColorFilter(-2138535800, PorterDuff.Mode.MULTIPLY));
            imageView.getOverlay().add(background);
        }

    }

    /**
     * Returns false for a null unit or a normal status, and true when a dialog was shown or when
     * the unit has no temperature status at all.
     */
    public final boolean showOverheatWarning(Unit unit) {
        if (unit == null || unit.hasTemperatureStatus()) {
            if (unit != null) {
                TemperatureStatus status = unit.getTemperatureStatus();
                // A unit reported as overheated whose mode has no modeControl is treated as
                // was-overheated, so it gets the dialog with a confirm action.
                if (status == TemperatureStatus.TemperatureStatusIsOverheated) {
                    Fixture mode = unit.mode;
                    if (mode != null && mode.modeControl == null) {
                        status = TemperatureStatus.TemperatureStatusWasOverheated;
                    }
                }

                if (status != TemperatureStatus.TemperatureStatusNormal) {
                    if (status == TemperatureStatus.TemperatureStatusIsOverheated) {
                        // Currently overheated units get a dialog with one button and no action.
                        UiUtils.showDialog((Casa) requireActivity(), "isOverheated", null, unit.getMessage(2131821470, (Casa) requireActivity(), "lamp_messageIsOverheated"), 2131820677, null, -1, null);
                        return true;
                    }
                    UiUtils.showDialog((Casa) requireActivity(), "wasOverheated", null, unit.getMessage(2131821471, (Casa) requireActivity(), "lamp_messageWasOverheated"), 2131820719, new ConfirmClickListener(0, unit), 2131820676, null);
                    return true;
                }
            }

            return false;
        }
        return true;
    }

    /**
     * Unlike refreshUi, this posts refresh task 0 without checking isVisible.
     */
    public final void notifyDevicesChanged() {
        UiUtils.showToast(getView(), (Casa) requireActivity(), parentScreen);
        ((Casa) requireActivity()).runOnUiThread(new PageRefreshTask(this, 0));
    }

    public final boolean canEdit(Controllable controllable) {
        // Only mode classes 0 and 3 allow editing, and then only when some unit of the
        // controllable passes NodeFilter(10).
        switch (ControlTypes.classify(mode)) {
            case 0:
            case 3:
                return controllable.getUnits().stream().anyMatch(new NodeFilter(10));
            default:
                return false;
        }
    }

    public final MultiHolder createRendererRegistry() {
        // Registers the six renderer classes in list order on TaggedWrapper(9), then builds the
        // registry from it.
        TaggedWrapper registry = new TaggedWrapper(9);
        Iterator iterator = Arrays.asList(AllUnitRenderer.class, NearbyUnitRenderer.class, SingleUnitRenderer.class, GroupUnitRenderer.class, RootUnitRenderer.class, EmptyViewRenderer.class).iterator();

        while (iterator.hasNext()) {
            Class rendererClass = (Class) iterator.next();
            registry.registerRenderer(rendererClass);
        }

        return registry.createRendererRegistry();
    }

    public abstract void setupViews();

    @Override
    public final void onStart() {
        super.onStart();
        // Refreshes the page each time it starts.
        refreshUi();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ((Casa) requireActivity()).domain.addListener(this);
    }

    public abstract void bindLayout();

    public abstract void bindSelection();

    /**
     * The selection is cleared because its meaning depends on the mode.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        selectedCells.clear();
        this.refreshUi();
    }

    /**
     * Must run before callbacks that read network or site. For example, a network page in mode 1
     * gets both isSingleSelect and isMultiSelect true; a site page in mode 1 gets neither.
     */
    public final void setup(Network2 network, SiteGroup localSite, int mode, List list, PageListener2 pageCallback, SceneFilter selectionListener) {
        this.network = network;
        this.localSite = localSite;
        this.mode = mode;
        this.pageCallback = pageCallback;
        this.selectionListener = selectionListener;
        if (localSite != null) {
            this.isSingleSelect = false;
            this.isMultiSelect = (mode == 4);
        } else {
            this.isSingleSelect = (mode == 1);
            this.isMultiSelect = (mode == 1 || mode == 4);
        }

        this.selectedCells.clear();
        Cell rootCell = getRootCell();
        // The starting list is filtered by NodeFilter(11) and mapped against the root cell by
        // ModeFunction(0); with no root cell the selection stays empty.
        if (rootCell != null) {
            this.selectedCells.addAll(
                    (List) list.stream()
                    .filter(new NodeFilter(11))
                    .map(new ModeFunction(0, rootCell))
                    .collect(Collectors.toList())
            );
        }

    }

    public List getChildCells() {
        // Returns the root's direct children that pass FilterPredicate(3, this), or an empty list
        // when there is no root.
        Cell rootCell = this.getRootCell();
        return (List) (rootCell == null ? Collections.emptyList() : (List) rootCell.childList().stream().filter(new FilterPredicate(3, this)).collect(Collectors.toList()));
    }

    public final void showDeviceMenu(int index, Controllable controllable) {
        UI ui = ((Casa) this.requireActivity()).ui;
        // A null controllable or one with no units shows nothing.
        if (controllable != null && !controllable.getUnits().isEmpty()) {
            Vendor[] vendors = {Vendor.Occhio};
            // Only for the matched vendor can the general control sheet be bypassed.
            if (ui.domain.matchesVendor(vendors)) {
                boolean needsControls = controllable.getColorMode() != 1 || controllable.isActive() || controllable.isEnabled();
                int sensorCount = controllable.isTunable() ? 1 : 0;
                boolean hasDimmer = controllable.isDimmable();
                SliderControl positionSetting = UI.findControlPositionSetting(controllable);
                // Counts available settings: a kelvin range and a position slider give 2, neither gives
                // 0.
                int settingCount = positionSetting != null ? sensorCount + 1 : sensorCount;

                // Bypassed when the color mode is 1, the controllable is neither active nor
                // enabled, and it is not merely dimmable. Example: not tunable, not dimmable, no
                // slider gives settingCount 0, so it returns without showing anything; dimmable
                // with nothing else falls through to showControls.
                if (!needsControls && (!hasDimmer || positionSetting != null || sensorCount != 0)) {
                    if (settingCount > 0) {
                        ui.getOcchioPage().bind(controllable, positionSetting);
                    }

                    return;
                }
            }

            ui.showControls(controllable, index, null);
        }

    }

    public final void handleTouch(MotionEvent event, Controllable controllable) {
        // Action 2 is MotionEvent.ACTION_MOVE, forwarded to the drag handler; any other action
        // closes the panel unless a drag has started.
        if (event.getAction() == 2) {
            ((Casa) this.requireActivity()).ui.getOcchioPage().onTouchDrag(event, controllable);
        } else if (!((Casa) this.requireActivity()).ui.getOcchioPage().dragStarted) {
            ((Casa) this.requireActivity()).ui.closeOcchio();
        }

    }

    /**
     * Skipped when isVisible() is false. Otherwise the redraw is posted to the UI thread, so listener
     * callbacks can call this from any thread.
     */
    public final void refreshUi() {
        if (isVisible()) {
            ((Casa) requireActivity()).runOnUiThread(new PageRefreshTask(this, 1));
        }
    }

    /**
     * Every unit cell below goes through the selection callbacks: unselected ones through
     * onPageHidden, selected ones through onPageShown, so each one's state is flipped by the
     * mode's rules. Non-unit cells are always descended into, unlike in forEachUnit.
     */
    public final void applyCellsRecursive(Cell cell) {
        if (cell == null) {
            return;
        }
        for (Cell child : cell.childList()) {
            if (child.cellType == CellType.CellTypeUnit) {
                if (!isCellSelected(child)) {
                     onPageHidden(child.unit);
                } else {
                     onPageShown(child.unit);
                }
            } else {
                applyCellsRecursive(child);
            }
        }
    }

    /**
     * Makes the dragged view visible again and drops the reference, so later calls do nothing.
     */
    public final void endDrag() {
        View overlay = dragView;
        if (overlay != null) {
            overlay.setVisibility(View.VISIBLE); // 0x00000000
            dragView = null;
        }
    }

    /**
     * A unit passes when no selection filter is set, or when the filter accepts the unit's cell
     * under the root.
     */
    public final boolean isSelectable(Unit unit) {
        SceneFilter filter = selectionListener;
        if (filter == null) {
            return true;
        }
        Cell root = getRootCell();
        Cell cell = root != null ? root.findByUnit(unit) : null;
        return cell != null && filter.accepts(cell);
    }

    /**
     * Deselects a selected unit and selects any other, through the same paths as the page
     * callbacks (onPageShown removes, onPageHidden adds).
     */
    public final void toggleSelection(Unit unit) {
        if (isUnitSelected(unit)) {
            onPageShown(unit);
        } else {
            onPageHidden(unit);
        }
    }

    /**
     * Does nothing for a null unit or one whose mode is not loaded.
     */
    public final void openUnitPage(View view, Unit unit) {
        if (unit == null || !unit.mode.isLoaded()) {
            return;
        }

        if (unit.getDevice() != null && unit.getDevice().isConnected()) {
            // When the network upgrade prompt is shown, the update page is not opened.
            if (!UI.showNetworkUpgradeIfNeeded(
                    (Casa) this.requireActivity(), unit.context, this.parentScreen, view,
                    11
            )) {
                Device device = unit.getDevice();
                FirmwareGrade grade = unit.getDevice().getFirmwareGrade();

                FirmwareUpdater firmwareUpdater = new FirmwareUpdater(device, null, grade, false, false);
                String cacheKey = "UpdatePage";
                UpdatePage updatePage = (UpdatePage) UI.openPage(
                        (Casa) this.requireActivity(),
                        cacheKey,
                        UpdatePage.class,
                        true,
                        true,
                        this.parentScreen,
                        view,
                        BaseScreenFragment.rectOf(320, 480)
                );
                // The page and the updater are linked both ways so each can reach the other.
                updatePage.updateState = firmwareUpdater;
                firmwareUpdater.page = updatePage;
            }
        } else {
            int deviceId = unit.deviceId;
            PageActionCallback action = new PageActionCallback(this, unit.context, deviceId, this.parentScreen, view);
            // For a unit without a connected device, the action is passed to requireRole with the
            // manager role instead of running here.
            unit.context.requireRole(KeyRole.RoleManager, action);
        }
    }
}
