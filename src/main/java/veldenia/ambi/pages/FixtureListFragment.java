package veldenia.ambi.pages;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.devices.items.DeviceItemFactory;
import app.recyclerview.ViewBinder;
import model.Network2;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.nearby.items.DeviceItem;
import veldenia.ambi.util.UiUtils;

/**
 * The "SelectDevicePage" that NearestDevicePage opens: lists the nearby devices it can pair
 * (device items built by ItemMapper kind 1, the current one marked); a tap closes the page and
 * hands the device to selectListener.
 */
public class FixtureListFragment extends CasaListPage implements ViewBinder {
    public static final int defaultFilter = 0;
    /** The device item factory the items are built with (kind 4, as MessagingHelper's device lists). */
    public final DeviceItemFactory itemDivider = new DeviceItemFactory(4);
    /** The network the devices are paired to. */
    public Network2 network;
    public SceneSelectListener selectListener;
    public List deviceItems = Collections.emptyList();

    @Override
    public void loadData() {
        PageActionBar pageActionBar = obtainToolbarController();
        if (pageActionBar != null) {
            // The device count title NearestDevicePage shows.
            pageActionBar.setTitle(UiUtils.getFormattedString((Casa) requireActivity(), 2131821968, this.deviceItems.size()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshIfVisible();
    }

    @Override
    public void onRefresh() {
        ArrayList items = new ArrayList();
        for (Object item : this.deviceItems) {
            DeviceItem deviceItem = (DeviceItem) item;
            deviceItem.clickListener = this;
            items.add(deviceItem);
        }
        submitItems(items);
    }

    /** A tap on a device item. */
    @Override
    public void bindView(View view, Object item) {
        ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
        SceneSelectListener listener = this.selectListener;
        if (listener != null) {
            listener.onDeviceSelected(((DeviceItem) item).type);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == "back") {
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
        }
    }
}
