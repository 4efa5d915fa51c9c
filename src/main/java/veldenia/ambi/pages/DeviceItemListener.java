/*
 * Handles taps and long touches on the rows of a DeviceSelectionPage. In mode 0 a tap on a device
 * row either toggles the row's unit in the page's shared SelectionState, when that state uses
 * checkbox or radio indicators, or fetches the unit's state with the manager role and hands it to
 * a UnitCommandConsumer. Any other mode treats the row as a SettingItem and runs the page's admin
 * access check. A long touch offers a one-option popup, but only to an admin of the selected
 * network.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.ui.listeners2.ItemClickListener;
import android.view.View;

import app.device.Device;
import app.model.KeyRole;
import app.model.Unit;
import app.pairing.SelectionState;
import app.recyclerview.ViewBinder;
import app.touch.IndicatorType;
import app.touch.ViewTouchCallback;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SettingItem;
import veldenia.ambi.ui.main.nearby.items.DeviceItem;
import tasks.ActionFilter;

import java.util.ArrayList;

public final class DeviceItemListener implements ViewBinder, ViewTouchCallback {
	public final int mode;
	public final DeviceSelectionPage page;

	public DeviceItemListener(DeviceSelectionPage page, int mode) {
		this.mode = mode;
		this.page = page;
	}

	@Override
	public void bindView(View v, Object obj) {
		switch (this.mode) {
			case 0:
			    DeviceItem deviceItem = (DeviceItem) obj;
			    DeviceSelectionPage page = this.page;
			    SelectionState state = page.selection;
			    if (state.mode == IndicatorType.CHECKBOX || state.mode == IndicatorType.RADIO) {
					Unit statusInfo = deviceItem.statusInfo;
					ArrayList selected = state.selected;
					// A second tap on a selected unit removes it; the size limit is applied only
					// on add.
					if (selected.contains(statusInfo)) {
						selected.remove(statusInfo);
					} else {
						selected.add(statusInfo);
						// Drop the oldest selections beyond the allowed count
						while (selected.size() > state.selectedCount) {
							// Example: with selectedCount 1 and [A] selected, tapping B gives [A,
							// B], then A is removed, leaving [B].
							selected.remove(0);
						}
					}
					// Runs after both the remove and the add paths, once the list is final.
					state.dispatchUpdate();
					return;
				}
			    state.fetchUnitState(deviceItem.statusInfo, KeyRole.RoleManager, new UnitCommandConsumer(page, 0));
			    break;
			default:
			    SettingItem settingItem = (SettingItem) obj;
			    DeviceSelectionPage page2 = this.page;
			    page2.checkAdminAccess();
			    break;
		}
	}

	@Override
	public boolean onItemTouch(View v, Object obj) {
		DeviceItem deviceItem = (DeviceItem) obj;
		DeviceSelectionPage deviceSelectionPage = this.page;
		Domain domain = (Domain) deviceSelectionPage.selection.domain.first;
		Network2 network2 = domain.selectedNetwork;
		// Returning false leaves the touch unconsumed when no network is selected or the user
		// lacks RoleAdmin on it.
		if (network2 == null || !network2.hasRole(KeyRole.RoleAdmin)) {
			return false;
		}
		Unit unit = deviceItem.statusInfo;
		Device device = unit.getDevice();
		// The label resource depends on whether the unit's device is enabled.
		int i = (device == null || !device.isEnabled()) ? 2131820652 : 2131820712;
		AnchoredPopupFragment anchoredPopupFragmentCreate = AnchoredPopupFragment.create((Casa) deviceSelectionPage.requireActivity(), null);
		// The option's click goes to an ItemClickListener with code 10 and this device row.
		anchoredPopupFragmentCreate.addOption((Casa) deviceSelectionPage.requireActivity(), i, new ItemClickListener(deviceSelectionPage, 10, deviceItem));
		anchoredPopupFragmentCreate.showAnchored((Casa) deviceSelectionPage.requireActivity(), "Sensor", v, new ActionFilter(27));
		// Returning true marks the long touch as consumed once the popup is shown.
		return true;
	}
}
