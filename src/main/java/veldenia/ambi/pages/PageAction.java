/*
 * Runs one navigation or state action for a UnitSettingsPage, chosen by the action code given at
 * construction, so one Runnable class serves many menu entries. Most codes open another page
 * through openPage and hand it the page's network. Code 2 first prepares a copy of the
 * manual-control settings, code 8 fills the firmware page's unit list and counters, and code 5
 * changes the settings page itself. Any unmatched code, including values above 8, opens the
 * network history page.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.view.View;

import veldenia.ambi.ui.Casa;
import net.torranor.NetworkSettings;
import app.model.ManualControl;
import app.model.TimeSchedule;
import app.model.Unit;

import java.util.ArrayList;
import java.util.Iterator;

public final class PageAction implements Runnable {
    /**
     * Selects the branch taken in run; fixed for the life of the object.
     */
    public final int action;
    public final UnitSettingsPage page;

    public PageAction(UnitSettingsPage page, int action) {
        this.action = action;
        this.page = page;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                NetworkSettingsPage netSettings = (NetworkSettingsPage) this.page.openPage(NetworkSettingsPage.class);
                // Codes 0 and 1 differ only in the fourth setup argument, 4 versus 3.
                netSettings.setup(((Casa) this.page.getHost()).domain, this.page.network, this.page.network.grade, 4, null);
                break;
            }
            case 1: {
                NetworkSettingsPage netSettings2 = (NetworkSettingsPage) this.page.openPage(NetworkSettingsPage.class);
                netSettings2.setup(((Casa) this.page.getHost()).domain, this.page.network, this.page.network.grade, 3, null);
                break;
            }
            case 2: {
                // When showNetworkUpgradeIfNeeded returns true, nothing else happens. A new View
                // built on the host is passed as the view argument.
                if (!UI.showNetworkUpgradeIfNeeded((Casa) this.page.getHost(), this.page.network, this.page, new View((Casa) this.page.getHost()), 3)) {
                    ControlBehaviourPage behaviourPage = (ControlBehaviourPage) this.page.openPage(ControlBehaviourPage.class);
                    behaviourPage.network = this.page.network;
                    Network2 network2 = behaviourPage.network;
                    ManualControl manualControl = null;
                    // If the page has no network, behaviourSettings is left untouched.
                    if (network2 != null) {
                        NetworkSettings networkSettings = network2.getSettings();
                        if (networkSettings != null) {
                            manualControl = (ManualControl) networkSettings.extra;
                        }
                        if (manualControl != null) {
                            // Work on a copy of the current settings
                            ManualControl copy = new ManualControl();
                            copy.useLastLevels = manualControl.useLastLevels;
                            copy.startupDuration = manualControl.startupDuration;
                            copy.tapDuration = manualControl.tapDuration;
                            copy.dimDuration = manualControl.dimDuration;
                            copy.behaviour = manualControl.behaviour;
                            copy.enabled = manualControl.enabled;
                            copy.activateTimersAfterStartup = manualControl.activateTimersAfterStartup;
                            copy.fadeout = manualControl.fadeout;
                            int i = 0;
                            // Walks the copy's own weekday list, which the ManualControl
                            // constructor supplies, and reads the source entry at the same index.
                            // The source list must be at least as long, or get throws
                            // IndexOutOfBoundsException.
                            Iterator it = copy.weekdays.iterator();
                            while (it.hasNext()) {
                                TimeSchedule nextSchedule = (TimeSchedule) it.next();
                                TimeSchedule schedule = (TimeSchedule) manualControl.weekdays.get(i);
                                nextSchedule.dayTimeout = schedule.dayTimeout;
                                nextSchedule.nightTimeout = schedule.nightTimeout;
                                nextSchedule.dayStart = schedule.dayStart;
                                nextSchedule.dayEnd = schedule.dayEnd;
                                i++;
                            }
                            behaviourPage.behaviourSettings = copy;
                        } else {
                            // Without stored manual-control settings, the page gets a default
                            // ManualControl instead.
                            behaviourPage.behaviourSettings = new ManualControl();
                        }
                    }
                }
                break;
            }
            case 3: {
                ((CasaSettingsPage) this.page.openPage(CasaSettingsPage.class)).setNode(this.page.network);
                break;
            }
            case 4: {
                ControlOptionsPage page = (ControlOptionsPage) this.page.openPage(ControlOptionsPage.class);
                page.group = this.page.network;
                break;
            }
            case 5: {
                // The flag is cleared before refreshStatus so the repaint already reflects it; the
                // generation is bumped last.
                this.page.canManage = false;
                this.page.refreshStatus();
                this.page.network.bumpGeneration();
                break;
            }
            case 6: {
                ((CalibrationPage) this.page.openPage(CalibrationPage.class)).load(this.page.network, null);
                break;
            }
            case 7: {
                NearestDevicePage nearestPage = (NearestDevicePage) this.page.openPage(NearestDevicePage.class);
                nearestPage.setNetwork(this.page.network, null);
                break;
            }
            case 8: {
                FirmwareUpgradePage2 firmwarePage = (FirmwareUpgradePage2) this.page.openPage(FirmwareUpgradePage2.class);
                firmwarePage.network = this.page.network;
                // The page's list is cleared and its counters reset before counting, so earlier
                // contents do not carry over.
                ArrayList items = firmwarePage.units;
                items.clear();
                firmwarePage.state = 1;
                firmwarePage.requiredCount = 0;
                firmwarePage.requiredPairs = 0;
                // Example: a candidate battery switch, a non-candidate battery switch and a
                // candidate lamp give units = 2, requiredPairs = 1 and requiredCount = 1.
                Iterator unitsList = firmwarePage.network.getUnits().iterator();
                while (unitsList.hasNext()) {
                    Unit u = (Unit) unitsList.next();
                    // Only networked units enter the list, whatever their kind; the counters below
                    // are kept separately.
                    if (u.isNetworked()) {
                        items.add(u);
                    }
                    // Battery switches are never counted in requiredCount, and only the
                    // candidates among them add to requiredPairs.
                    if (u.mode.isBatterySwitch()) {
                        if (u.isNetworked()) {
                            firmwarePage.requiredPairs++;
                        }
                        continue;
                    }
                    // Every unit that is not a battery switch is counted here, networked or not.
                    firmwarePage.requiredCount++;
                }
                break;
            }
            default: {
                NetworkHistoryPage page2 = (NetworkHistoryPage) this.page.openPage(NetworkHistoryPage.class);
                page2.network = this.page.network;
                break;
            }
        }
    }
}
