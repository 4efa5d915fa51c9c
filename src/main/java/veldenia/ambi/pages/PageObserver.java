/*
 * Watches two LiveData streams for a SwitchListPage, chosen by type. Type 0 ignores the changed
 * list and only refreshes the page while it is visible. Other types handle the answer to a unit
 * request: they refresh the loading dialog, stop watching that request so the answer is handled
 * once, and open a LampPage for the returned unit.
 */
package veldenia.ambi.pages;

import androidx.lifecycle.Observer;

import veldenia.ambi.ui.Casa;
import app.model.Unit;
import app.queue.RequestPair;

import java.util.List;

public final class PageObserver implements Observer
{
	public final int type;
	public final SwitchListPage page;

	public PageObserver(SwitchListPage page, int type)
	{
		this.type = type;
		this.page = page;
	}

	@Override
	public final void onChanged(Object value)
	{
		SwitchListPage listPage = this.page;
		switch (this.type)
		{
			case 0:
				// The list content is not read; any change leads to the same refresh.
				List changes = (List) value;
				listPage.refreshIfVisible();
				break;
			default:
				RequestPair pair = (RequestPair) value;
				((Casa) listPage.requireActivity()).ui.getLoadingDialog().refreshWith((Casa) listPage.requireActivity(), 0, null);
				// Observers are removed before the page opens, so a later value from the same
				// request cannot open a second lamp page.
				listPage.viewModel.getUnitRequest().removeObservers(listPage);
				if (pair != null)
				{
					Unit unit = pair.request;
					// The lamp page opens only for a non-null unit and only while isVisible() holds.
					if (unit != null && listPage.isVisible())
					{
						LampPage lampPage = (LampPage) UI.openPage((Casa) listPage.requireActivity(), "UnitPage", LampPage.class, true, true, listPage.parentScreen, null, null);
						// Mode 2 and the pair's token are passed on with the unit.
						lampPage.setUnit(unit, 2, pair.token);
					}
				}
				break;
		}
	}
}
