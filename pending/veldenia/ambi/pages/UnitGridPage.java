package veldenia.ambi.pages;


import model.Network2;
import android.graphics.LightingColorFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.cells.CellFactory;
import app.cells.EntityCellListener;
import app.cells.UnitCellListener;
import app.dispatch2.ActionTask;
import app.log.AppLog;
import app.model.Controllable;
import app.model.EntityType;
import app.model.GridEntity;
import app.model.NetworkInfo;
import app.model.Role;
import app.model.Unit;
import app.model.UnitController;
import app.recyclerview.DimenSpacing;
import app.util.Modes;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A unit grid whose taps, long-clicks, toolbar and help depend on the current mode.
 */
public class UnitGridPage extends UnitsPage implements UnitCellListener, EntityCellListener, GridInteraction {
   /**
    * Coordinates of the last touch, used to tell a move from a stationary touch before dragging
    * starts.
    */
   public int touchX;
   public int touchY;
   public int dragPosition;

   @Override
   public final boolean onUnitTouch(View view, MotionEvent event, Unit unit) {
      boolean handled;
      // Mode 3: touches start drag-and-drop of the touched cell
      if (mode == 3) {
         int x = (int) event.getX();
         int y = (int) event.getY();
         int action = event.getAction();
         handled = true;
         // Action codes are MotionEvent's: 0 DOWN records the position, 2 MOVE may start a drag,
         // and 1 UP or 3 CANCEL end it. Every action is consumed.
         if (action != 0) {
            if (action != 1) {
               if (action == 2) {
                  // A drag starts at most once per gesture. It needs both x and y to differ from
                  // the last touch, so a move along one axis alone starts nothing.
                  if (this.draggedView != null || touchX == x || touchY == y) {
                     return handled;
                  }
                  touchX = x;
                  touchY = y;
                  dragPosition = ((RecyclerView) binding.recycler).getChildAdapterPosition(view);
                  this.draggedView = view;
                  // 4 is View.INVISIBLE. The cell keeps its layout slot while its shadow is
                  // dragged.
                  view.setVisibility(4);
                  view.startDragAndDrop(null, new View.DragShadowBuilder(view), 0, 0);
                  return handled;
               }
               if (action != 3) {
                  return handled;
               }
            }
            endDrag();
         } else {
            touchX = x;
            touchY = y;
         }
      } else {
         // Outside drag mode, a touch is consumed only when the unit accepts touch input.
         handled = acceptsTouch(unit);
         if (handled) {
            onControlTouch(event, unit);
         }
      }
      return handled;
   }

   @Override
   public final boolean onEntityAction(View view, GridEntity entity) {
      onControllableToggle(entity);
      return true;
   }

   @Override
   public final void setupToolbarButtons() {
      super.setupToolbarButtons();
      PageActionBar toolbar = getToolbar();
      if (toolbar != null) {
         int mode = this.mode;
         if (mode == 1) {
            Network2 network = this.network;
            if (network != null) {
               String name = network.name.trim();
               // A blank or whitespace-only network name falls back to a default title.
               toolbar.setTitle(TextUtils.isEmpty(name) ? UiUtils.getString((Casa) getActivity(), 2131822295) : name);
               // Edit is offered only for an unlocked network while the page is read-only.
               if (!this.network.locked && isReadOnly()) {
                  toolbar.showTrailingText(UiUtils.getString((Casa) getActivity(), 2131820662), "edit", null, this, Boolean.TRUE);
               }
            }
         } else if (mode == 3) {
            toolbar.showTrailingText(UiUtils.getString((Casa) getActivity(), 2131820659), "done", null, this, Boolean.TRUE);
         } else if (mode == 2) {
            boolean hasSelection = !selectedItems.isEmpty();
            toolbar.setTitle(UiUtils.getString((Casa) getActivity(), 2131822294));
            toolbar.showLeadingText(UiUtils.getString((Casa) getActivity(), 2131820659), "done", null, this, Boolean.TRUE);
            if (allowUnselect) {
               // The unselect button is enabled only while something is selected.
               toolbar.showTrailingImage("unselect", UiUtils.getDrawable(((Casa) getActivity()).getResources(), 2131231055), this, hasSelection);
            }
         }
      }
   }

   @Override
   public final boolean onControllableTouch(View view, MotionEvent event, Controllable controllable) {
      boolean handled;
      // In drag mode, controllable touches are never handled here.
      if (mode != 3 && acceptsTouch(controllable)) {
         handled = true;
      } else {
         handled = false;
      }
      if (handled) {
         onControlTouch(event, controllable);
      }
      return handled;
   }

   @Override
   public final void onUnitStateChanged(Unit unit) {
      Network2 network = this.network;
      // The grid reloads only when one of the network's groups matches the unit. Without a
      // network, nothing happens.
      if (network == null ? false : network.grid.groups().stream().anyMatch(new EntityMatcher(0, unit))) {
         reloadEntities();
      }
   }

   @Override
   public final void onUnitDetails(Unit unit) {
      int ordinal = Modes.ordinal(mode);
      int detailsMode = 1;
      // Ordinals 0 and 4 qualify as they are, 1 and 3 need the unit to be pickable, and other
      // ordinals never qualify. In every case the unit must also be unblocked, non-null and
      // online.
      if ((ordinal == 0 || (ordinal != 1 && ordinal != 3 ? ordinal == 4 : isPickable(unit))) && !isBlocked(unit) && unit != null && unit.online) {
         int openMode = mode == 1 ? 2 : detailsMode;
         ((Casa) getActivity()).ui.showControls(unit, openMode, null);
      }
   }

   @Override
   public final boolean onUnitLongClick(View view, Unit unit) {
      int ordinal = Modes.ordinal(mode);
      // Ordinals 0 and 2 toggle selection. Ordinal 4 toggles simple switches only. The long-click
      // is always consumed.
      if (ordinal != 0 && ordinal != 2) {
         if (ordinal == 4 && unit.controller.isSimpleSwitch()) {
            unit.toggle();
         }
      } else {
         toggleSelection(view, unit);
      }
      return true;
   }

   @Override
   public final void onUnitUpdated(Unit unit) {
      int ordinal = Modes.ordinal(mode);
      // Ordinals 3 and 4 update the unit directly. Other modes refresh only the first matching
      // grid entity.
      if (ordinal != 3 && ordinal != 4) {
         getEntities().stream().filter(new EntityMatcher(2, unit)).findFirst().ifPresent(new EntityHandler(this, 0));
      } else {
         updateUnit(unit);
      }
   }

   @Override
   public final void onControllableDetails(Controllable controllable) {
      if (mode == 1) {
         Network2 network = this.network;
         if (network != null && network.hasRole(app.model.KeyRole.RoleUser)) {
            ((Casa) getActivity()).ui.showControls(controllable, 1, null);
         }
      }
   }

   @Override
   public final void rebuildItems() {
      prepareRebuild();
      List entities = getEntities();
      LinkedList items = new LinkedList<>();
      for (GridEntity entity : (List<GridEntity>) entities) {
         EntityType type = entity.type;
         CellFactory factory = (CellFactory) cellFactories.get(type);
         // Entity types with no registered factory get no cell.
         if (factory != null) {
            items.add(factory.create((Casa) getActivity(), entity, null, mode, cellStyle, new CellCallback(1, this), new DimenSpacing(2131166054, (Casa) getActivity()),
                    this, this, new PageAction(11, this)));
         }
      }
      gridAdapter.setItems(items);
      // Attached after the items are set, so it applies to the new cells.
      attachInteraction(this);
   }

   @Override
   public final void onControllableToggle(Controllable controllable) {
      if (mode == 1) {
         Network2 network = this.network;
         if (network != null && network.hasRole(app.model.KeyRole.RoleUser)) {
            controllable.toggle();
         }
      }
   }

   @Override
   public final void onClick(View view) {
      AppLog.debug(this + "onClick " + view);
      // Tags are compared by identity. This matches the literal tags given to addButton, because
      // equal string literals share one interned instance.
      if (view.getTag() == "back") {
         goBack();
         return;
      }
      if (view.getTag() == "edit") {
         RoleCallback callback = new RoleCallback(3, this);
         Network2 network = this.network;
         if (network != null) {
            // Without a network, the callback runs only if the role is already held. Otherwise the
            // click does nothing.
            network.requireRole(Role.RoleManager, callback);
         } else {
            NetworkInfo info = this.networkInfo;
            if (info != null && info.getRoles().has(Role.RoleManager)) {
               callback.onDone(true);
            }
         }
         return;
      }
      if (view.getTag() == "done") {
         int mode = this.mode;
         // Selection mode reports the selection and then closes the page. Every other mode returns
         // to mode 1.
         if (mode == 2) {
            if (mode == 2) {
               SelectionListener listener = this.selectionListener;
               if (listener != null) {
                  listener.onSelectionDone(getSelection());
               }
               String name = SelectionHostPage.class.getName();
               UiUtils.hideKeyboard(getView(), (Casa) getActivity(), parentScreen);
               ((Casa) getActivity()).runOnUiThread(new ActionTask(this, 17, name));
            }
         } else {
            setMode(1);
            UiUtils.hideKeyboard(getView(), (Casa) getActivity(), parentScreen);
         }
      }
   }

   @Override
   public final void showHelp() {
      // Each controller sets flags in this array. Only indexes 0 and 2 are read below.
      boolean[] features = new boolean[3];
      Network2 network = this.network;
      if (network != null) {
         for (Unit unit : (ArrayList<Unit>) network.getUnits()) {
            UnitController controller = unit.controller;
            if (controller != null) {
               controller.collectFeatures(features);
            }
         }
      }
      GridHelpDialog help = GridHelpDialog.create((Casa) getActivity(), parentScreen);
      help.addTextRow(2131820643, 2131821236);
      int ordinal = Modes.ordinal(mode);
      // Ordinals above 2 show only the opening section.
      if (ordinal != 0) {
         if (ordinal != 1) {
            if (ordinal != 2) {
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
   public final boolean onUnitClick(View view, Unit unit) {
      int ordinal = Modes.ordinal(mode);
      // Ordinal 0 ignores blocked units, toggles simple switches and opens controls for others.
      // Ordinals 1, 3 and 4 select the unit, 2 toggles selection, and other ordinals do nothing.
      // Every click is consumed.
      if (ordinal != 0) {
         if (ordinal != 1) {
            if (ordinal == 2) {
               toggleSelection(view, unit);
               return true;
            }
            if (ordinal != 3 && ordinal != 4) {
               return true;
            }
         }
         selectUnit(unit);
      } else if (!isBlocked(unit)) {
         if (unit.controller.isSimpleSwitch()) {
            unit.toggle();
         } else {
            ((Casa) getActivity()).ui.showControls(unit.controller, 1, null);
         }
      }
      return true;
   }
}
