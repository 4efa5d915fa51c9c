/*
 * Handles the action buttons of SceneUnitSelectionPage, with the action index fixed at
 * construction. Indexes 0 to 4 apply units or cells starting from the page's root cell. Any other
 * index shows a network picker when a local site exists, and otherwise opens a NetworkPage and
 * hands it the page's network.
 */
package veldenia.ambi.pages;

import android.view.View;

import veldenia.ambi.ui.Casa;

public final class PageActionClickListener implements View.OnClickListener {
    /**
     * Only 0 to 4 have their own case; every other value, including negatives, reaches the default
     * branch.
     */
    public final int action;
    public final SceneUnitSelectionPage owner;

    public PageActionClickListener(SceneUnitSelectionPage owner, int index) {
        action = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            // Actions 0 (all on) and 1 (all off) add and take out the root cell's units, 2 and 4
            // those of its groups too. Action 3 applies cells recursively instead.
            case 0: {
                BaseUnitPage page = owner;
                // In forEachUnit, the first flag chooses adding or taking out and the second
                // includes groups. So 0 passes (true, false), 2 passes (true, true) and 4 passes
                // (false, true).
                page.forEachUnit(page.getRootCell(), true, false);
                return;
            }
            case 1: {
                BaseUnitPage page = owner;
                page.forEachUnit(page.getRootCell(), false, false);
                return;
            }
            case 2: {
                BaseUnitPage page = owner;
                page.forEachUnit(page.getRootCell(), true, true);
                return;
            }
            case 3: {
                BaseUnitPage page = owner;
                page.applyCellsRecursive(page.getRootCell());
                return;
            }
            case 4: {
                BaseUnitPage page = owner;
                page.forEachUnit(page.getRootCell(), false, true);
                return;
            }
            default: {
                SceneUnitSelectionPage self = owner;
                // With a local site, the picker is shown directly from the clicked view.
                if (self.localSite != null) {
                    self.showNetworkPicker(view);
                } else {
                    // The new page is opened in a 400 by 480 rect anchored at the clicked view,
                    // under the page's parent screen. The result is cast to NetworkPage.
                    NetworkPage networkPage = (NetworkPage) UI.openPage(
                            (Casa) self.requireActivity(),
                            "NearbyDevicesPageV2",
                            NetworkPage.class,
                            true,
                            true,
                            self.parentScreen,
                            view,
                            BaseScreenFragment.rectOf(400, 480));
                    // setGateway can only run once openPage has returned the page instance.
                    networkPage.setGateway((Casa) self.requireActivity(), self.network);
                }
            }
        }
    }
}
