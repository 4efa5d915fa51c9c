/*
 * Handles the two kinds of switch list rows on a SwitchListPage; the kind given to the constructor
 * picks the branch that runs. Binding a device row runs a manager-role check on the row's unit and
 * hands the result to ResultConsumer2, and binding any other row asks the page for the admin role.
 * Touching a device row opens an anchored popup with one option, but only when the domain's
 * selected network grants the admin role. The listener holds no state of its own beyond the page
 * and the kind.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.ui.listeners2.ItemClickListener;
import android.view.View;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SettingItem;
import veldenia.ambi.ui.main.nearby.items.DeviceItem;
import app.device.Device;
import tasks.ActionFilter;
import app.messaging.MessagingHelper;
import app.model.KeyRole;
import app.model.Unit;
import app.recyclerview.ViewBinder;
import app.touch.ViewTouchCallback;

public final class DeviceItemListener2 implements ViewBinder, ViewTouchCallback
{
	/**
	 * Selects the branch in both callbacks: 0 means device rows, and any other value means setting
	 * rows.
	 */
	public final int kind;
	public final SwitchListPage page;

	public DeviceItemListener2(SwitchListPage page, int kind)
	{
		this.kind = kind;
		this.page = page;
	}

	/**
	 * Casts the item by kind, so a kind that does not match the row type throws ClassCastException
	 * when the row is bound.
	 */
	@Override
	public void bindView(View view, Object item)
	{
		SwitchListPage listPage = this.page;
		switch (kind)
		{
			case 0:
				DeviceItem deviceItem = (DeviceItem) item;
				Unit statusInfo = deviceItem.statusInfo;
				// The role check runs on the row's status unit. ResultConsumer2 with kind 1
				// receives the outcome, so this method starts the check but does not finish it.
				listPage.viewModel.runWithRole(statusInfo, KeyRole.RoleManager, new ResultConsumer2(listPage, 1));
				break;

			default:
				SettingItem settingItem = (SettingItem) item;
				// Setting rows need nothing from the item; binding one just asks the page for the
				// admin role.
				listPage.requestAdminRole();
				break;
		}
	}

	/**
	 * Returns true only when the popup was shown, which happens when a network is selected and it
	 * grants the admin role. In every other case it returns false and leaves the touch to others.
	 */
	@Override
	public boolean onItemTouch(View view, Object item)
	{
		boolean handled = false;

		DeviceItem deviceItem = (DeviceItem) item;
		SwitchListPage listPage = this.page;
		// The domain is reached through the view model's helper, which must be a MessagingHelper
		// whose first value is a Domain.
		Domain domain = (Domain) ((MessagingHelper) listPage.viewModel.helper).first;
		Network2 selectedNetwork = domain.selectedNetwork;
		if (selectedNetwork != null && selectedNetwork.hasRole(KeyRole.RoleAdmin))
		{
			Unit unit = deviceItem.statusInfo;
			// textId starts as one label and switches to the other only when the unit has a device
			// and that device is enabled. A unit with no device keeps the first label.
			int textId = 2131820652;
			Device device = unit.getDevice();
			if (device != null)
			{
				if (device.isEnabled())
				{
					textId = 2131820712;
				}
			}

			AnchoredPopupFragment popup = AnchoredPopupFragment.create((Casa) listPage.requireActivity(), null);
			Casa casa = (Casa) listPage.requireActivity();
			// The single option sends clicks to ItemClickListener kind 12, together with the page
			// and this device row.
			popup.addOption(casa, textId, new ItemClickListener(listPage, 12, deviceItem));
			Casa casa2 = (Casa) listPage.requireActivity();
			// The popup is anchored to the touched view under the "switch" tag, with ActionFilter
			// 28.
			popup.showAnchored(casa2, "switch", view, new ActionFilter(28));
			handled = true;
		}
		return handled;
	}
}
