/*
 * Lists the gateways of the current network with a settings row on top, redrawing when a matching
 * unit changes or the page starts. onRefresh builds the rows from loadState and listMode, and
 * SettingsItemHandler and ClickDispatcher instances handle the rows' clicks.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.view.View;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SectionFooterItem;
import veldenia.ambi.ui.base.items.SettingItem;
import veldenia.ambi.ui.main.nearby.items.DeviceItem;
import veldenia.ambi.util.UiUtils;
import app.devices.items.DeviceItemFactory;
import types.ControlTypes;
import app.log.DisplayUtils;
import spans.TextSpan;
import app.model.FixtureType;
import app.model.Unit;
import sorting.CommandComparator;
import spans.ClickSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FixtureListPage extends GatewayBasePage {
    public static final int ZERO_STATE = 0;
    /**
     * Read through ControlTypes.toIndex in onRefresh to pick the settings row's subtitle; onStart
     * replaces it with the network's gatewayImageIndex().
     */
    public int listMode = 1;
    /**
     * Read through ControlTypes.toIndex: index 0 builds the full list, index 1 shows only a
     * progress row and any other index submits nothing.
     */
    public int loadState = 1;

    @Override
    public void loadData() {
        PageActionBar pageActionBar = obtainToolbarController();
        if (pageActionBar != null) {
            pageActionBar.setTitle(UiUtils.getString((Casa) requireActivity(), 2131821602));
        }
    }

    @Override
    public void onUnitChanged(Unit unit) {
        Network2 network = this.gatewayState;
        List arrayListUnitsOfType;
        if (network != null) {
            arrayListUnitsOfType = network.unitsOfType(FixtureType.FixtureTypeGateway);
            Collections.sort(arrayListUnitsOfType, new CommandComparator(15));
        } else {
            arrayListUnitsOfType = Collections.emptyList();
        }
        if (unit != null && !arrayListUnitsOfType.isEmpty()) {
            Iterator it = arrayListUnitsOfType.iterator();
            while (it.hasNext()) {
                Unit unit2 = (Unit) it.next();
                if (unit2.context == unit.context && unit2.deviceId == unit.deviceId) {
                    refreshIfVisible();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // listMode must be read before the refresh, because onRefresh uses it for the subtitle.
        this.listMode = this.gatewayState.gatewayImageIndex();
        refreshIfVisible();
    }

    @Override
    public void onRefresh() {
        int index = ControlTypes.toIndex(this.loadState);
        if (index != 0) {
            if (index == 1) {
                submitItems(newProgressItem(""));
                return;
            }
            return;
        }
        LinkedList linkedList = new LinkedList();
        int index2 = ControlTypes.toIndex(this.listMode);
        // Index 1 gives a string formatted with the gateway name, indexes 2 to 4 give fixed
        // strings, and any other index gives a default string.
        String string = index2 != 1 ? index2 != 2 ? index2 != 3 ? index2 != 4 ? UiUtils.getString((Casa) requireActivity(), 2131821160) : UiUtils.getString((Casa) requireActivity(), 2131821159) : UiUtils.getString((Casa) requireActivity(), 2131821162) : UiUtils.getString((Casa) requireActivity(), 2131821163) : UiUtils.getFormattedString((Casa) requireActivity(), 2131821132, this.gatewayState.gatewayName);
        linkedList.add(newHeaderItem(2131821589));
        // Clicks on this row go to a SettingsItemHandler of kind 0.
        linkedList.add(new SettingItem(DisplayUtils.getColorFilter(), 2131231037, null, DisplayUtils.isStandard(), null, true, UiUtils.getString((Casa) requireActivity(), 2131821588), -1, string, 1.0f, new SettingsItemHandler(this, 0)));
        String linkText = UiUtils.getString((Casa) requireActivity(), 2131821128);
        SectionFooterItem sectionFooterItemNewFormattedFooterItem = newFormattedFooterItem(2131821590, this.gatewayState.name, linkText);
        int linkColor = ((Casa) requireActivity()).getResources().getColor(2131099829, null);
        ClickDispatcher clickDispatcher = new ClickDispatcher(7, this);
        // Make the link text inside the footer clickable
        int start = sectionFooterItemNewFormattedFooterItem.description.indexOf(linkText);
        int end = linkText.length() + start;
        ClickSpan clickSpan = new ClickSpan(clickDispatcher, linkColor, 1);
        sectionFooterItemNewFormattedFooterItem.items.add(new TextSpan(start, end, clickSpan));
        linkedList.add(sectionFooterItemNewFormattedFooterItem);
        Network2 network = this.gatewayState;
        ArrayList gateways = network.unitsOfType(FixtureType.FixtureTypeGateway);
        Collections.sort(gateways, new CommandComparator(15));
        // The gateway header, the gateway items and the closing footer are added only if the
        // network has gateway units.
        if (!gateways.isEmpty()) {
            linkedList.add(newHeaderItem(2131821592));
            boolean zShowFWUpdateEnabled = ((Casa) requireActivity()).domain.showFWUpdateEnabled;
            Iterator it = gateways.iterator();
            while (it.hasNext()) {
                Unit unit = (Unit) it.next();
                DeviceItem deviceItemCreateDeviceItem = DeviceItemFactory.createDeviceItem((Casa) requireActivity(), unit.getDevice(), null, null, false, false, false, zShowFWUpdateEnabled);
                // Each gateway item gets its own handlers: kind 1 for a click and kind 2 for a
                // long click.
                deviceItemCreateDeviceItem.clickListener = new SettingsItemHandler(this, 1);
                deviceItemCreateDeviceItem.longClickListener = new SettingsItemHandler(this, 2);
                linkedList.add(deviceItemCreateDeviceItem);
            }
            linkedList.add(newFooterItem(2131821591));
        }
        submitItems(linkedList);
    }

    /** Shows the list again (refreshIfVisible). */
    public final void refreshList() { refreshIfVisible(); }

    @Override
    public void onClick(View view) {
        if ("back".equals(view.getTag())) {
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
        }
    }
}
