/*
 * Page that sends an SSID and password to a gateway peripheral over Bluetooth, driven by an
 * integer state that setState changes and onRefresh renders. onStart calls startScan, which
 * restarts the Bluetooth scan and arms a five-second timeout task. Scan and connection changes
 * call checkConnection, which either connects to the peripheral with a SignedDataTask or maps the
 * activity's setup state to an error state. connectTo writes the chosen credentials with a
 * WriteOperation, and onConnectResult either starts the detail page's refresh polling and leaves,
 * or returns to state 1. networkRef must be set before these callbacks, since each looks up
 * networkRef.deviceId.
 */
package veldenia.ambi.pages;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.bluetooth.gatt.GattConnection;
import app.bluetooth.gatt.SignedDataTask;
import app.bluetooth.gatt.WriteOperation;
import app.log.DisplayUtils;
import app.log.SoftInputDialogFragment;
import app.model.GatewayInfo;
import app.tasks.DispatchTask;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.EmptyListItem;
import veldenia.ambi.ui.base.items.RadioButtonItem;
import veldenia.ambi.ui.base.items.SettingItem;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.json.JSONObject;

import types.ControlTypes;

public class WiFiSetupPage extends GatewayBasePage {

    /**
     * The scan timeout is 5 s, that is 5000 ms.
     */
    public static final long SCAN_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(5);

    public static final int DEFAULT_STATE = 0;

    /**
     * One Timer serves the page's life; onDestroy cancels it, after which schedule throws
     * IllegalStateException, so startScan must not run after onDestroy.
     */
    public final Timer timer;
    /**
     * Entries are read as JSONObjects with "ssid" and "rssi" keys.
     */
    public final ArrayList scanResults;

    /**
     * Pending scan timeout; a TimerTask cannot be scheduled twice, so startScan creates a new one
     * each time.
     */
    public TimerTask timeoutTask;

    public GatewayInfo networkRef;
    /**
     * SSID shown as selected; the connect button is enabled only when it is non-empty.
     */
    public String selectedSsid;
    /**
     * Changed through setState so the list refreshes, except in onStop, which resets it directly.
     */
    public int state;

    /**
     * When set, a successful connect starts its owning GatewayDetailPage's refresh timer.
     */
    public SettingsClickListener2 poller;

    public WiFiSetupPage() {
        super();
        timer = new Timer();
        scanResults = new ArrayList<>();
    }

    @Override
    public final void loadData() {
        PageActionBar bar = obtainToolbarController();
        if (bar != null) {
            bar.setTitle(UiUtils.getString((Casa)requireActivity(), 2131821639));
            // The refresh action appears only in states 1 and 7, and its "refresh" tag sends taps
            // through onClick to startScan.
            if (this.state == 1 || this.state == 7) {
                bar.showTrailingText("", "refresh", UiUtils.getDrawable(((Casa)requireActivity()).getResources(), 2131231113), this, true);
            }
        }
    }

    @Override
    public final void hideButton(Button button) {
        button.setText(UiUtils.getString((Casa)requireActivity(), 2131821168));
        button.setOnClickListener(new ClickDispatcher(0, this));
        // Enabled and clickable only once an SSID is selected, and shown only in state 1.
        button.setEnabled(!TextUtils.isEmpty(this.selectedSsid));
        button.setClickable(!TextUtils.isEmpty(this.selectedSsid));
        button.setVisibility(this.state == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onRefresh() {
        // The layout is chosen by ControlTypes.ordinal(state), not by the raw state value.
        switch (ControlTypes.ordinal(this.state)) {
            case 0: {
                LinkedList list = new LinkedList();
                LightingColorFilter icon_filter = DisplayUtils.getColorFilter();
                list.add(CasaListPage.newSectionHeader());
                String wifi_item_manual_title = UiUtils.getString((Casa)requireActivity(), 2131821169);
                boolean show_arrow = DisplayUtils.isStandard();
                // The first row uses WiFiPageClickListener kind 0, and scanned networks use kind
                // 2.
                list.add(new SettingItem(icon_filter, 2131230993, null, show_arrow, null, true, wifi_item_manual_title, -1, null, 1.0F, new WiFiPageClickListener(this, 0)));
                list.add(newHeaderItem(2131821176));

                if (!scanResults.isEmpty()) {
                    for (Object o : scanResults) {
                        JSONObject scan_entry = (JSONObject) o;
                        String ssid = scan_entry.optString("ssid");
                        // optInt's default of 0 stands for a missing reading and becomes zero
                        // signal below.
                        int rssi = scan_entry.optInt("rssi", 0);
                        // RSSI from -100 to -40 dBm is mapped linearly onto 0..1
                        float signal = rssi != 0 ? rssi > -40 ? 1.0F : rssi >= -100 ? ((float)(rssi + 100)) / 60.0F : 0.0F : 0.0F;
                        boolean selected = TextUtils.equals(ssid, selectedSsid);
                        list.add(new RadioButtonItem(ssid, null, signal, selected, new WiFiPageClickListener(this, 2)));
                    }
                    // The footer text differs between a non-empty and an empty result list.
                    list.add(newFooterItem(2131821175));
                } else {
                    list.add(newFooterItem(2131821173));
                }
                submitItems(list);
                break;
            }
            case 1: {
                submitItems(newProgressItem(UiUtils.getString((Casa)requireActivity(), 2131821117)));
                break;
            }
            case 2: {
                submitItems(newProgressItem(UiUtils.getString((Casa)requireActivity(), 2131821116)));
                break;
            }
            case 3: {
                submitItems(buildEmptyListWithSettingsAction());
                break;
            }
            case 4: {
                submitItems(buildEmptyListWithHelpAction());
                break;
            }
            case 5: {
                submitItems(buildEmptyListWithRetryAction());
                break;
            }
            case 6: {
                Drawable drawable = UiUtils.getDrawable(((Casa)requireActivity()).getResources(), 2131231037);
                int color = ((Casa)requireActivity()).getResources().getColor(2131099820, null);
                String info = UiUtils.getString((Casa)requireActivity(), 2131822083);
                ArrayList actions = new ArrayList();
                submitItems(Collections.singletonList(new EmptyListItem(drawable, color, info, actions, null, null)));
                break;
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        startScan();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Cancelling the pending timeout keeps it from firing after the page stops.
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        // Reset without setState, so no refresh runs now; the next onStart's startScan moves to 2,
        // which differs and so refreshes.
        state = DEFAULT_STATE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer thread, and no further tasks can be scheduled on it.
        timer.cancel();
    }

    @Override
    public final void onClick(View view) {
        if (view.getTag() == "refresh") {
            startScan();
        }
        else if (view.getTag() == "back") {
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public final void onConnectionStateChanged(int state) {
        checkConnection();
    }

    @Override
    public final void onScanStateChanged(boolean state) {
        checkConnection();
    }

    public final void checkConnection() {
        // A found peripheral means state 2 and a signed-data exchange reported to listener kind 3.
        if (((Casa)requireActivity()).bluetoothConnector.findPeripheral(networkRef.deviceId) != null) {
            setState(2);
            GattConnection res = ((Casa)requireActivity()).bluetoothConnector.findPeripheral(networkRef.deviceId);
            WiFiPageClickListener listener = new WiFiPageClickListener(this, 3);
            res.getClass();
            res.connectWith(new SignedDataTask(res, res, listener));
        } else {
            // Otherwise the activity's setup-state ordinal picks the state: 0 gives 4, 1 gives 5,
            // 2 gives 6 and anything else gives 7.
            int state = ControlTypes.ordinal(((Casa)requireActivity()).getSetupState());
            setState(state != 0 ? (state != 1 ? (state != 2 ? 7 : 6) : 5) : 4);
        }
    }

    public final void onConnectResult(boolean result) {
        if (result) {
            showMessage(UiUtils.getString((Casa)requireActivity(), 2131821170));
            SettingsClickListener2 poller = this.poller;
            if (poller != null) {
                GatewayDetailPage page = poller.owner;
                // Started only when the detail page has no timer, so a running refresh is not
                // doubled; INITIAL_DELAY_MS serves as both first delay and period.
                if (page.timer == null) {
                    page.refreshStartTime = System.currentTimeMillis();
                    page.refreshTask = new DispatchTask(5, page);
                    page.timer = new Timer();
                    page.timer.schedule(page.refreshTask, GatewayDetailPage.INITIAL_DELAY_MS, GatewayDetailPage.INITIAL_DELAY_MS);
                }
            }
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
        } else {
            showMessage(UiUtils.getString((Casa)requireActivity(), 2131821174));
            // A failed write returns to state 1, where the connect button is visible again.
            setState(1);
        }
    }

    public final void startScan() {
        setState(2);
        // Any earlier timeout is cancelled, so only the newest scan can time out.
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
        // DispatchTask kind 6 for this page runs once SCAN_TIMEOUT_MS passes without a cancel.
        timeoutTask = new DispatchTask(6, this);
        ((Casa)requireActivity()).bluetoothConnector.restartScan();
        timer.schedule(timeoutTask, SCAN_TIMEOUT_MS);
    }

    public final void connectTo(Supplier networkSupplier, Supplier passwordSupplier) {
        // The peripheral is looked up again at write time, and if it is gone the attempt is
        // reported as failed without writing.
        if (((Casa)requireActivity()).bluetoothConnector.findPeripheral(networkRef.deviceId) != null) {
            setState(3);
            GattConnection res = ((Casa)requireActivity()).bluetoothConnector.findPeripheral(networkRef.deviceId);
            String ssid = (String) networkSupplier.get();
            String password = (String) passwordSupplier.get();
            WiFiPageClickListener listener = new WiFiPageClickListener(this, 1);
            res.getClass();
            res.connectWith(new WriteOperation(res, res, ssid, password, listener));
        } else {
            onConnectResult(false);
        }
    }

    public final void setPositiveEnabled(SoftInputDialogFragment dialog, boolean enabled) {
        // Button -1 is DialogInterface.BUTTON_POSITIVE, which is recoloured and made unclickable
        // rather than disabled.
        TextView button = (TextView) dialog.dialog.getButton(-1);
        int color = enabled ? 2131099812 : 2131099706;
        button.setTextColor(((Casa)requireActivity()).getResources().getColor(color, null));
        dialog.dialog.getButton(-1).setClickable(enabled);
    }

    public final void setState(int state) {
        // Refreshes only on an actual change, so repeated calls with the same state do not rebuild
        // the list.
        if (this.state != state) {
            this.state = state;
            refreshIfVisible();
        }
    }
}
