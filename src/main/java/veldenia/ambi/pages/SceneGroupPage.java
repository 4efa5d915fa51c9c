/*
 * Edit page for the members of one scene; the presenter's primary value is the Scene, and
 * membership decides which units count as selected. Taps open controls for online member units,
 * long presses toggle members or add non-members, and touches on editable members go to
 * handleTouch. onPageHidden adds a unit through the presenter and onPageShown removes it, and both
 * refresh the UI. bindSelection builds the list items with the factories in cellRendererMap, and
 * the toolbar offers select all, deselect and a text action.
 */
package veldenia.ambi.pages;



import veldenia.ambi.R;
import model.Network2;
import app.model.Scene;
import android.graphics.LightingColorFilter;
import android.view.MotionEvent;
import android.view.View;

import veldenia.ambi.core.view.ToolbarView;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.devices.items2.ItemFactory;
import app.devices.items2.ItemLongClickListener;
import app.devices.items2.ItemSelectionListener;
import app.log.DeviceLog;
import app.model.Cell;
import app.model.Controllable;
import app.model.Unit;
import app.recyclerview.SpacingItemDecoration;
import app.core.DelegatingHolder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SceneGroupPage extends EditPage
	implements ItemSelectionListener, ItemLongClickListener, Refreshable
{

	/**
	 * Its primary value must be a Scene; every membership check casts it.
	 */
	public DelegatingHolder presenter;
	/** The name of the cell the page was opened for. */
	public String cellName;

	/**
	 * Puts the unit into the scene (selected) or takes it out, through the same paths as the page
	 * callbacks; notify also tells the listeners that the devices changed.
	 */
	public final void setUnitSelected(Unit unit, boolean selected, boolean notify)
	{
		if (unit == null)
		{
			return;
		}
		if (selected)
		{
			this.onPageHidden(unit);
		} else
		{
			this.onPageShown(unit);
		}
		if (notify)
		{
			this.notifyDevicesChanged();
		}
	}

	/** Asks before the unit is taken out of the scene. */
	public final void confirmRemove(final Unit unit)
	{
		if (unit == null)
		{
			return;
		}
		Casa activity = (Casa) this.requireActivity();
		// Confirm calls removeItem; cancel has no listener, so the unit stays.
		UiUtils.showDialog(activity, "removeUnit", UiUtils.getString(activity, 2131820672), unit.name(), veldenia.ambi.R.string.confirm, new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(android.content.DialogInterface dialog, int which)
			{
				removeItem(unit);
			}
		}, veldenia.ambi.R.string.cancel, null);
	}

	/**
	 * Toggling needs a network that grants the user role; otherwise the long press does nothing.
	 */
	@Override
	public final void onGroupLongPressed(Controllable controllable)
	{
		Network2 currentScene = this.network;
		if ((currentScene != null) && currentScene.hasRole(app.model.KeyRole.RoleUser))
		{
			controllable.toggle();
		}
	}

	@Override
	public final boolean isCellSelected(Cell cell)
	{
		// A cell counts as selected when its unit is a member of the scene.
		return ((Scene) this.presenter.primary).hasMember(cell.unit);
	}

	@Override
	public final void onGroupTapped(Controllable controllable)
	{
		Network2 currentScene = this.network;
		if ((currentScene != null) && currentScene.hasRole(app.model.KeyRole.RoleUser))
		{
			((Casa) this.requireActivity()).ui.showControls(controllable, 1, null);
		}
	}

	/**
	 * Controls open only when no overheat warning was shown and the unit is an online member. The
	 * control mode is 2 when the page mode is 1, and 1 otherwise. For example, in page mode 0 an
	 * online member opens with mode 1.
	 */
	@Override
	public final void onItemTapped(Unit unit)
	{
		if (!this.showOverheatWarning(unit))
		{
			if (this.isUnitSelected(unit))
			{
				if (unit != null)
				{
					if (unit.online)
					{
						int controlMode;
						if (this.mode == 1)
						{
							controlMode = 2;
						} else
						{
							controlMode = 1;
						}

						((Casa) this.requireActivity()).ui.showControls(unit, controlMode, null);
					}
				}
			}
		}
	}

	@Override
	public final boolean onItemLongPressed(View view, Unit unit)
	{
		// A selected unit is toggled, but only once its fixture is loaded. An unselected unit is
		// added through onPageHidden, and its current state is sent again.
		if (this.isUnitSelected(unit))
		{
			// unit must be non-null here, because its mode is read straight away.
			if (unit.mode.isLoaded())
			{
				unit.toggle();
			}
		} else
		{
			this.onPageHidden(unit);

			if (this.presenter != null)
			{
				unit.setState(unit.getState(), null);
			}
		}

		return true;
	}

	@Override
	public final void removeItem(Unit unit)
	{
		// removeMember runs only for members, and the UI is refreshed in both cases.
		Scene scene = (Scene) this.presenter.primary;
		if (scene.hasMember(unit))
		{
			scene.removeMember(unit);
		}

		this.refreshUi();
	}

	@Override
	public final boolean isUnitSelected(Unit unit)
	{
		return ((Scene) this.presenter.primary).hasMember(unit);
	}

	@Override
	public final boolean handleItemTouch(View view, MotionEvent event, Unit unit)
	{
		boolean handled;
		// Only a member unit that the page can edit consumes the touch; any other touch goes to
		// other handlers.
		if (this.canEdit(unit) && this.isUnitSelected(unit))
		{
			handled = true;
		} else
		{
			handled = false;
		}

		if (handled)
		{
			this.handleTouch(event, unit);
		}

		return handled;
	}

	@Override
	public final boolean handleGroupTouch(View view, MotionEvent event, Controllable controllable)
	{
		// Groups need only to be editable; unlike units, they are not checked for membership.
		boolean handled = this.canEdit(controllable);
		if (handled)
		{
			this.handleTouch(event, controllable);
		}

		return handled;
	}

	@Override
	public final boolean onItemHold(View view, Cell cell)
	{
		// Always returns true, so a hold is consumed even when the long-press action is skipped
		// for lack of a role.
		this.onGroupLongPressed(cell);
		return true;
	}

	@Override
	public final void bindSelection()
	{
		// Cells whose type has no factory in cellRendererMap are skipped by the inner loop. For
		// example, out of three cells where one type has no factory, two items are built. The list
		// is submitted once after the last cell, and then gestures are set up.
		this.updateEditMode();
		List cells = this.getChildCells();
		LinkedList items = new LinkedList();
		Iterator iterator = cells.iterator();

		while (true)
		{
			Cell cell;
			ItemFactory factory;
			do
			{
				if (!iterator.hasNext())
				{
					this.adapter.submitList(items);
					this.setupGestures(this);
					return;
				}

				cell = (Cell) iterator.next();
				Map rendererMap = this.cellRendererMap;
				factory = (ItemFactory) rendererMap.get(cell.cellType);
			} while (factory == null);

			items.add(factory.createItem((Casa) this.requireActivity(), cell, this.presenter, this.mode, this.selectionListener, new ModeFunction(2, this), new SpacingItemDecoration(2131166054, (Casa) this.requireActivity()), this, this, ItemFactory.secondaryDelegate));
		}
	}

	@Override
	public final void onClick(View view)
	{
		DeviceLog.info(this + "onClick " + view);
		// The tag is compared to "back" by reference, not by equals.
		if (view.getTag() == "back")
		{
			this.notifyDevicesChanged();
		}
	}

	@Override
	public final void onPageShown(Unit unit)
	{
		this.presenter.removeChildIfAttached(unit);
		this.refreshUi();
	}

	@Override
	public final void onPageHidden(Unit unit)
	{
		this.presenter.addListener(unit);
		this.refreshUi();
	}

	@Override
	public final void setupToolbarButtons()
	{
		super.setupToolbarButtons();
		PageActionBar actionBar = this.obtainToolbarController();
		if (actionBar != null)
		{
			actionBar.setTitle(this.presenter.describeWithCount(this.network));
		}

		ToolbarView toolbar = this.findToolbarView();
		if (toolbar != null)
		{
			toolbar.setVisibility(View.VISIBLE);
			// The toolbar is cleared first, so repeated calls do not stack buttons. ClickAction
			// kinds 0, 1 and 2 are the select-all, deselect and text buttons.
			toolbar.clearButtons();
			Casa activity = (Casa) this.requireActivity();
			toolbar.addIconButton(UiUtils.loadIcon(2131231055, activity), new ClickAction(this, 0), UiUtils.getString(activity, R.string.art_select_all));
			activity = (Casa) this.requireActivity();
			toolbar.addIconButton(UiUtils.loadIcon(2131231073, activity), new ClickAction(this, 1), UiUtils.getString(activity, R.string.deselect));
			activity = (Casa) this.requireActivity();
			String label = UiUtils.getString(activity, 2131820672);
			toolbar.addTextButton(new ClickAction(this, 2), label);
		}
	}

	@Override
	public final void refresh2()
	{
		// The help dialog lists one text row and four icon rows, all drawn with the shared
		// iconFilter.
		GridHelpDialog dialog = GridHelpDialog.create((Casa) this.requireActivity(), this.parentScreen);
		dialog.addTextRow(2131820643, 2131821236);
		LightingColorFilter filter = UiUtils.iconFilter;
		dialog.addIconRow(2131231055, 2131821372, filter);
		dialog.addIconRow(2131231073, 2131821375, filter);
		dialog.addIconRow(2131231117, 2131821358, filter);
		dialog.addIconRow(2131231029, 2131821238, filter);
		Casa activity = (Casa) this.requireActivity();
		dialog.show(activity.getSupportFragmentManager(), "SceneGroupHelp");
	}
}
