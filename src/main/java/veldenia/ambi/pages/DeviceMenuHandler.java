/*
 * Turns a menu code for a device into an action on NetworkPage, and the mode chooses which set of
 * codes is handled. ControlTypes.fromCode converts the code to a result. In both modes result 0
 * shows a mismatch dialog, 4 asks for confirmation before deleting and 5 shows the firmware
 * dialog. Modes other than 0 also handle 1 and 2, which open a network list page for choosing
 * where the device is attached. Any other result does nothing.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.graphics.Rect;
import android.view.View;

import app.device.Device;
import app.log.DialogClickListener;
import app.model.NetworkMode;
import types.ControlTypes;
import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.Collections;
import java.util.List;

public final class DeviceMenuHandler {
    /**
     * The activity used for strings, dialogs and opening pages.
     */
    public final Casa activity;
    /**
     * The view that dialogs and the network list page are anchored to.
     */
    public final View anchor;
    public final int mode;
    public final NetworkPage page;

    public DeviceMenuHandler(NetworkPage nearbyDevicesPage, Casa casa, View view, int i) {
        this.mode = i;
        this.page = nearbyDevicesPage;
        this.activity = casa;
        this.anchor = view;
    }

    /**
     * network must not be null when the result is 0, because its mode is read for the mismatch
     * dialog.
     */
    public final void handleMenuAction(int code, Device device, Network2 network) {
        int i = this.mode;
        Casa casa = this.activity;
        NetworkPage nearbyDevicesPage = this.page;
        switch (i) {
            case 0:
                int fromCode = ControlTypes.fromCode(code);
                // In mode 0, results 1 and 2 and any other value reach the break and do nothing.
                if (fromCode != 0) {
                    if (fromCode != 4) {
                        if (fromCode == 5) {
                            NetworkPage.showFirmwareDialog(nearbyDevicesPage, casa, device, network, new DialogClickListener(this, 9, device));
                            return;
                        }
                    } else {
                        nearbyDevicesPage.getClass();
                        // Only the confirm button gets a listener; that DialogClickListener3
                        // carries the page, activity, anchor, device and network with code 1.
                        nearbyDevicesPage.createAlertDialog(null, UiUtils.getString(casa, R.string.net_device_delete_warning), R.string.generic_confirm, new DialogClickListener3(nearbyDevicesPage, casa, this.anchor, device, network, 1), R.string.generic_cancel);
                        return;
                    }
                } else {
                    nearbyDevicesPage.getClass();
                    // The mismatch dialog takes a list, so the single device is wrapped in an
                    // immutable one-element list.
                    List singletonList = Collections.singletonList(device);
                    NetworkMode networkMode = network.mode;
                    NearestDevicePage.createMismatchDialog(casa, singletonList, networkMode);
                    return;
                }
                break;
            default:
                int fromCode2 = ControlTypes.fromCode(code);
                if (fromCode2 != 0) {
                    if (fromCode2 != 1) {
                        if (fromCode2 != 2) {
                            // Results outside 0, 1, 2, 4 and 5 return with no action.
                            if (fromCode2 != 4) {
                                if (fromCode2 != 5) {
                                    return;
                                }
                                // Here the firmware dialog's listener is DialogClickListener4 with
                                // the network and code 2, where mode 0 uses DialogClickListener
                                // with code 9.
                                NetworkPage.showFirmwareDialog(nearbyDevicesPage, casa, device, network, new DialogClickListener4(this, device, network, 2));
                                return;
                            }
                            nearbyDevicesPage.getClass();
                            nearbyDevicesPage.createAlertDialog(null, UiUtils.getString(casa, R.string.net_device_delete_warning), R.string.generic_confirm, new DialogClickListener3(nearbyDevicesPage, casa, this.anchor, device, network, 1), R.string.generic_cancel);
                            return;
                        }
                    } else {
                        nearbyDevicesPage.getClass();
                        // Result 1 schedules a DialogRunnable through UiUtils.scheduleTask and
                        // then falls through to the same network list path as result 2.
                        UiUtils.scheduleTask(10, casa, new DialogRunnable(1, casa));
                    }
                    // Both result 1 and result 2 reach this point.
                    nearbyDevicesPage.getClass();
                    CallbackAdapter2 callbackAdapter2 = new CallbackAdapter2(12, device);
                    View view = this.anchor;
                    // The rect built from 320 and 500 is passed to the page opener along with the
                    // anchor view.
                    Rect rectOf = BaseScreenFragment.rectOf(320, 500);
                    NetworkListPage networkListPage = (NetworkListPage) UI.openPage(casa, "showNetworks", NetworkListPage.class, true, true, nearbyDevicesPage, view, rectOf);
                    // The filter, a CallbackAdapter2 built with code 12 and the device, is set on
                    // the opened page before init is called.
                    networkListPage.networkFilter = callbackAdapter2;
                    // ItemActionHandler receives the page, anchor and device, so the network the
                    // user picks is applied to this device.
                    networkListPage.init(casa.domain, UiUtils.getString(casa, R.string.net_device_attach_target), new ItemActionHandler(nearbyDevicesPage, view, device));
                    return;
                } else {
                    nearbyDevicesPage.getClass();
                    List singletonList2 = Collections.singletonList(device);
                    NetworkMode networkMode2 = network.mode;
                    NearestDevicePage.createMismatchDialog(casa, singletonList2, networkMode2);
                    return;
                }
        }
    }
}
