/*
 * Click handler for actions on a lamp page, with kind picking the action. Kind 1 changes the
 * profile; the others open an UpdatePage and link it both ways with a new FirmwareUpdater for the
 * unit's device. Kind 0 first asks the domain to load the fixture for the unit's mode, passes that
 * mode to the updater, opens the page under the lamp page's parent and attaches a
 * MultiStateListener. Kinds 2, 3 and above pass no mode, open the page under the lamp page itself
 * and differ only in the two boolean flags given to FirmwareUpdater.
 */
package veldenia.ambi.pages;

import android.view.View;

import veldenia.ambi.ui.Casa;
import app.device.Device;
import app.bluetooth.gatt.FirmwareUpdater;
import app.model.MultiStateListener;

public final class PageActionClickListener2 implements View.OnClickListener {
    public final LampPage page;
    public final int kind;

    public PageActionClickListener2(LampPage page, int kind) {
        this.kind = kind;
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                LampPage page = this.page;
                ((Casa) page.getActivity()).domain.loadFixtureFromServer(page.unit.mode, null);
                FirmwareUpdater updater = new FirmwareUpdater(page.unit.getDevice(), page.unit.mode, page.unit.getDevice().getFirmwareGrade(), false, false);
                UpdatePage updatePage = (UpdatePage) UI.openPage((Casa) page.getActivity(), "UpdatePage", UpdatePage.class, true, true, page.parentScreen, null, null);
                // Updater and page point at each other, so both links are set before returning.
                updatePage.updateState = updater;
                updater.page = updatePage;
                updatePage.progressListener = new MultiStateListener(page.unit, page.unit.mode);
                return;
            case 1:
                this.page.changeProfile();
                return;
            case 2:
                LampPage page2 = this.page;
                Device device = page2.unit.getDevice();
                FirmwareUpdater updater2 = new FirmwareUpdater(device, null, device.getFirmwareGrade(), false, false);
                UpdatePage updatePage2 = (UpdatePage) UI.openPage((Casa) page2.getActivity(), "UpdatePage", UpdatePage.class, true, true, page2, null, null);
                updatePage2.updateState = updater2;
                updater2.page = updatePage2;
                return;
            case 3:
                LampPage page3 = this.page;
                Device device2 = page3.unit.getDevice();
                // Same as kind 2 except the first flag is true.
                FirmwareUpdater updater3 = new FirmwareUpdater(device2, null, device2.getFirmwareGrade(), true, false);
                UpdatePage updatePage3 = (UpdatePage) UI.openPage((Casa) page3.getActivity(), "UpdatePage", UpdatePage.class, true, true, page3, null, null);
                updatePage3.updateState = updater3;
                updater3.page = updatePage3;
                return;
            default:
                LampPage page4 = this.page;
                Device device3 = page4.unit.getDevice();
                // Same as kind 2 except the second flag is true; any kind above 3 lands here.
                FirmwareUpdater updater4 = new FirmwareUpdater(device3, null, device3.getFirmwareGrade(), false, true);
                UpdatePage updatePage4 = (UpdatePage) UI.openPage((Casa) page4.getActivity(), "UpdatePage", UpdatePage.class, true, true, page4, null, null);
                updatePage4.updateState = updater4;
                updater4.page = updatePage4;
                return;
        }
    }
}
