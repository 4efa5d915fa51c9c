/*
 * Grid page that lists a network's units and groups and changes how it reacts to touches, taps,
 * long presses and toolbar clicks by its mode field. Mode 1 uses the network name as the title and
 * lets users with RoleUser open or toggle groups. Mode 2 is a selection mode whose "done" button
 * passes the selected unit to pageCallback. Mode 3 turns touches into drag-and-drop of grid cells.
 * Several handlers branch on ControlTypes.ordinal(mode) rather than on mode itself. bindSelection
 * builds the adapter list from the child cells, using the renderer registered for each cell type.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.graphics.LightingColorFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.devices.items2.ItemFactory;
import app.devices.items2.ItemLongClickListener;
import app.devices.items2.ItemSelectionListener;
import app.dispatch2.ActionTask;
import app.log.DeviceLog;
import app.model.Controllable;
import app.model.CellType;
import app.model.Cell;
import app.model.SiteGroup;
import app.model.KeyRole;
import app.model.Unit;
import app.model.Fixture;
import app.recyclerview.SpacingItemDecoration;
import types.ControlTypes;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UnitGridPage extends EditPage implements ItemSelectionListener, ItemLongClickListener, Refreshable {
   /**
    * Last touch point recorded on ACTION_DOWN or at drag start, compared against later ACTION_MOVE
    * coordinates.
    */
   public int touchX;
   public int touchY;
   /**
    * Adapter position of the dragged child; RecyclerView returns NO_POSITION (-1) if the view is
    * not an adapter child.
    */
   public int dragPosition;

   @Override
   public final boolean handleItemTouch(View view, MotionEvent event, Unit unit) {
      boolean handled;
      // Mode 3: touches start drag-and-drop of the touched cell
      if (mode == 3) {
         int x = (int) event.getX();
         int y = (int) event.getY();
         int action = event.getAction();
         handled = true;
         // Android action codes: 0 is DOWN, 1 is UP, 2 is MOVE and 3 is CANCEL; any other code is
         // consumed without effect.
         if (action != 0) {
            if (action != 1) {
               if (action == 2) {
                  // A move starts a drag only when no drag is running and both x and y differ from
                  // the stored point, so a move along one axis alone is ignored.
                  if (this.dragView != null || touchX == x || touchY == y) {
                     return handled;
                  }
                  touchX = x;
                  touchY = y;
                  dragPosition = ((RecyclerView) binding.recyclerView).getChildAdapterPosition(view);
                  this.dragView = view;
                  // 4 is View.INVISIBLE, which hides the real cell while its shadow is dragged.
                  view.setVisibility(4);
                  view.startDragAndDrop(null, new View.DragShadowBuilder(view), 0, 0);
                  return handled;
               }
               if (action != 3) {
                  return handled;
               }
            }
            // Reached on UP or CANCEL, which both end the drag.
            endDrag();
         } else {
            touchX = x;
            touchY = y;
         }
      } else {
         // Outside mode 3, a unit touch is consumed only when the unit can be edited, and only
         // then is it passed on to handleTouch.
         handled = canEdit(unit);
         if (handled) {
            handleTouch(event, unit);
         }
      }
      return handled;
   }

   @Override
   public final boolean onItemHold(View view, Cell entity) {
      onGroupLongPressed(entity);
      return true;
   }

   @Override
   public final void setupToolbarButtons() {
      super.setupToolbarButtons();
      // Nothing is added when there is no toolbar controller, though the superclass setup above
      // has already run.
      PageActionBar toolbar = obtainToolbarController();
      if (toolbar != null) {
         int mode = this.mode;
         if (mode == 1) {
            Network2 network = this.network;
            if (network != null) {
               String name = network.name.trim();
               // A blank or whitespace-only network name falls back to a fixed string resource.
               toolbar.setTitle(TextUtils.isEmpty(name) ? UiUtils.getString((Casa) getActivity(), 2131822295) : name);
               // The "edit" button appears only for an unlocked network while the page is
               // read-only; its tag is what onClick dispatches on.
               if (!this.network.locked && isReadOnly()) {
                  toolbar.showTrailingText(UiUtils.getString((Casa) getActivity(), 2131820662), "edit", null, this, Boolean.TRUE);
               }
            }
         } else if (mode == 3) {
            toolbar.showTrailingText(UiUtils.getString((Casa) getActivity(), 2131820659), "done", null, this, Boolean.TRUE);
         } else if (mode == 2) {
            // Passed to the "unselect" image, so that button reflects whether any cell is
            // currently selected.
            boolean hasSelection = !selectedCells.isEmpty();
            toolbar.setTitle(UiUtils.getString((Casa) getActivity(), 2131822294));
            toolbar.showLeadingText(UiUtils.getString((Casa) getActivity(), 2131820659), "done", null, this, Boolean.TRUE);
            if (isMultiSelect) {
               toolbar.showTrailingImage("unselect", UiUtils.getDrawable(((Casa) getActivity()).getResources(), 2131231055), this, hasSelection);
            }
         }
      }
   }

   @Override
   public final boolean handleGroupTouch(View view, MotionEvent event, Controllable controllable) {
      boolean handled;
      // In drag mode, group touches are never consumed, so they cannot start edits alongside a
      // drag.
      if (mode != 3 && canEdit(controllable)) {
         handled = true;
      } else {
         handled = false;
      }
      if (handled) {
         handleTouch(event, controllable);
      }
      return handled;
   }

   @Override
   public final void onUnitChanged(Unit unit) {
      Network2 network = this.network;
      // The grid reloads only when the unit is one of the network's units. Without a
      // network, nothing happens.
      if (network == null ? false : network.getUnits().stream().anyMatch(new CellMatcher(0, unit))) {
         refreshUi();
      }
   }

   @Override
   public final void onItemTapped(Unit unit) {
      int ordinal = ControlTypes.ordinal(mode);
      int detailsMode = 1;
      // Ordinal 0 and 4 always qualify, 1 and 3 need isSelectable, and others never do; the unit
      // must also pass the overheat check and be non-null and online.
      if ((ordinal == 0 || (ordinal != 1 && ordinal != 3 ? ordinal == 4 : isSelectable(unit))) && !showOverheatWarning(unit) && unit != null && unit.online) {
         // Controls open with mode 2 from mode 1 and with mode 1 otherwise.
         int openMode = mode == 1 ? 2 : detailsMode;
         ((Casa) getActivity()).ui.showControls(unit, openMode, null);
      }
   }

   @Override
   public final boolean onUnitMenu(View view, Unit unit) {
      int ordinal = ControlTypes.ordinal(mode);
      // Ordinals 0 and 2 open the unit page. Ordinal 4 toggles units whose fixture is loaded. It
      // is always consumed.
      if (ordinal != 0 && ordinal != 2) {
         if (ordinal == 4 && unit.mode.isLoaded()) {
            unit.toggle();
         }
      } else {
         openUnitPage(view, unit);
      }
      return true;
   }

   @Override
   public final void removeItem(Unit unit) {
      int ordinal = ControlTypes.ordinal(mode);
      // Ordinals 3 and 4 hand the unit to onUnitTapped. Other modes move the unit's cell out of
      // this group into the group's parent.
      if (ordinal != 3 && ordinal != 4) {
         getChildCells().stream().filter(new CellMatcher(2, unit)).findFirst().ifPresent(new SelectionConsumer(this, 0));
      } else {
         onUnitTapped(unit);
      }
   }

   @Override
   public final void onGroupTapped(Controllable controllable) {
      // Only in mode 1 and only for users holding RoleUser does a group tap open its controls;
      // otherwise the tap is ignored.
      if (mode == 1) {
         Network2 network = this.network;
         if (network != null && network.hasRole(app.model.KeyRole.RoleUser)) {
            ((Casa) getActivity()).ui.showControls(controllable, 1, null);
         }
      }
   }

   @Override
   public final void bindSelection() {
      // Edit mode is updated first so that every item below is built with the current mode.
      updateEditMode();
      List entities = getChildCells();
      LinkedList items = new LinkedList<>();
      for (Cell entity : (List<Cell>) entities) {
         CellType type = entity.cellType;
         // Cells whose type has no registered factory are left out of the list without notice.
         ItemFactory factory = (ItemFactory) cellRendererMap.get(type);
         if (factory != null) {
            items.add(factory.createItem((Casa) getActivity(), entity, null, mode, selectionListener, new ModeFunction(1, this), new SpacingItemDecoration(2131166054, (Casa) getActivity()),
                    this, this, new UnitGridDropListener(this)));
         }
      }
      // Gestures are set up after the new list is submitted.
      adapter.submitList(items);
      setupGestures(this);
   }

   @Override
   public final void onGroupLongPressed(Controllable controllable) {
      // The same mode and role rule as onGroupTapped applies, but a long press toggles the group
      // instead of opening it.
      if (mode == 1) {
         Network2 network = this.network;
         if (network != null && network.hasRole(app.model.KeyRole.RoleUser)) {
            controllable.toggle();
         }
      }
   }

   @Override
   public final void onClick(View view) {
      DeviceLog.debug(this + "onClick " + view);
      // Tags are compared by reference with the literals set by setupToolbarButtons.
      if (view.getTag() == "back") {
         notifyDevicesChanged();
         return;
      }
      if (view.getTag() == "edit") {
         // With a network, the manager role is required through requireRole, which reports to this
         // callback.
         ActionCallback2 callback = new ActionCallback2(3, this);
         Network2 network = this.network;
         if (network != null) {
            network.requireRole(KeyRole.RoleManager, callback);
         } else {
            // Without a network, a local site whose role includes manager runs the callback at
            // once with true, and any other case does nothing.
            SiteGroup info = this.localSite;
            if (info != null && info.getRole().includes(KeyRole.RoleManager)) {
               callback.onDone(true);
            }
         }
         return;
      }
      if (view.getTag() == "done") {
         int mode = this.mode;
         if (mode == 2) {
            if (mode == 2) {
               // The listener is notified before the page closes and is skipped when absent.
               PageListener2 listener = this.pageCallback;
               if (listener != null) {
                  listener.onPageHidden(getSelectedUnit());
               }
               String name = UnitGridPage.class.getName();
               // Hides the keyboard, then posts ActionTask 17 with this class's name to the UI
               // thread.
               UiUtils.hideKeyboard(getView(), (Casa) getActivity(), parentScreen);
               ((Casa) getActivity()).runOnUiThread(new ActionTask(this, 17, name));
            }
         } else {
            // From any mode other than 2, "done" returns to mode 1.
            setMode(1);
            UiUtils.hideKeyboard(getView(), (Casa) getActivity(), parentScreen);
         }
      }
   }

   @Override
   public final void refresh2() {
      // Flags filled in by each unit fixture's collectControlKinds; only index 0 and index 2 are
      // read, in the ordinal 0 branch.
      boolean[] features = new boolean[3];
      Network2 network = this.network;
      if (network != null) {
         for (Unit unit : (ArrayList<Unit>) network.getUnits()) {
            Fixture controller = unit.mode;
            if (controller != null) {
               controller.collectControlKinds(features);
            }
         }
      }
      // The first text row is shared; ordinals 0, 1 and 2 add their own rows, and any other
      // ordinal shows just that row.
      GridHelpDialog help = GridHelpDialog.create((Casa) getActivity(), parentScreen);
      help.addTextRow(2131820643, 2131821236);
      int ordinal = ControlTypes.ordinal(mode);
      if (ordinal != 0) {
         if (ordinal != 1) {
            if (ordinal != 2) {
               help.show(((Casa) getActivity()).getSupportFragmentManager(), "UnitGridHelp");
               return;
            }
            LightingColorFilter filter = UiUtils.iconFilter;
            help.addIconRow(2131230993, 2131821315, filter);
            help.addTextRow(2131820659, 2131821243);
            help.addIconRow(2131231117, 2131821251, filter);
            help.addIconRow(2131231065, 2131821244, filter);
            help.addIconRow(2131231029, 2131821238, filter);
            help.addIconRow(2131231065, 2131821250, filter);
            help.addIconRow(2131231022, 2131821242, filter);
            // The sensor row appears only when the network reports sensors, both here and in the
            // ordinal 0 branch.
            Network2 current = this.network;
            if (current != null && current.hasSensors()) {
               help.addIconRow(2131231001, 2131821271, filter);
            }
         } else {
            help.addTextRow(2131820659, 2131821273);
            LightingColorFilter filter = UiUtils.iconFilter;
            help.addIconRow(2131231029, 2131821238, filter);
            help.addIconRow(2131231117, 2131821274, filter);
            help.addIconRow(2131231117, 2131821275, filter);
         }
      } else {
         help.addTextRow(2131820662, 2131821241);
         LightingColorFilter filter = UiUtils.iconFilter;
         help.addIconRow(2131231117, 2131821276, filter);
         help.addIconRow(2131231029, 2131821239, filter);
         help.addIconRow(2131231029, 2131821238, filter);
         help.addIconRow(2131231045, 2131821268, filter);
         // These extra rows depend on the control kinds found across all units, so a network
         // without those fixtures omits them.
         if (features[0]) {
            help.addIconRow(2131231129, 2131821269, filter);
         }
         if (features[2]) {
            help.addIconRow(2131231129, 2131821270, filter);
         }
         help.addIconRow(2131231044, 2131821267, filter);
         Network2 current = this.network;
         if (current != null && current.hasSensors()) {
            help.addIconRow(2131231001, 2131821271, filter);
         }
      }
      help.show(((Casa) getActivity()).getSupportFragmentManager(), "UnitGridHelp");
   }

   @Override
   public final boolean onItemLongPressed(View view, Unit unit) {
      int ordinal = ControlTypes.ordinal(mode);
      // Ordinal 0 ignores units with an overheat warning, toggles those whose fixture is loaded and
      // opens controls for others. Ordinals 1, 3 and 4 toggle the unit's selection, 2 opens the unit
      // page, and other ordinals do nothing. Every click is consumed.
      if (ordinal != 0) {
         if (ordinal != 1) {
            if (ordinal == 2) {
               openUnitPage(view, unit);
               return true;
            }
            if (ordinal != 3 && ordinal != 4) {
               return true;
            }
         }
         // Ordinals 1, 3 and 4 reach this toggle.
         toggleSelection(unit);
      } else if (!showOverheatWarning(unit)) {
         // Only a loaded fixture is toggled directly; other units open their controls with mode 1.
         if (unit.mode.isLoaded()) {
            unit.toggle();
         } else {
            ((Casa) getActivity()).ui.showControls(unit, 1, null);
         }
      }
      return true;
   }

   /**
    * True while the page is not in an editing mode (EditPage edits only in modes 3 and 5), so
    * the toolbar offers "edit" then.
    */
   public final boolean isReadOnly() {
      return !isEditable();
   }
}
