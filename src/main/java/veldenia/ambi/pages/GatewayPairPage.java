/*
 * Drives a gateway-pairing screen as a small state machine: the int state chooses what onRefresh
 * lists, whether the OK button shows and whether a refresh icon appears. updateState maps the
 * host's setup state onto a page state. For one setup case it also restarts the Bluetooth scan and
 * schedules itself to run again after three seconds, through a TimerTask that onStop cancels.
 * pairGateway posts a pair request for gatewayId and hands each outcome to a
 * GatewayPairingListener. setState refreshes the list only when the value actually changes.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import veldenia.ambi.R;
import veldenia.ambi.gateway.cloud.GatewayConnector;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.RadioButtonItem;
import veldenia.ambi.ui.base.items.SectionFooterItem;
import veldenia.ambi.util.UiUtils;
import app.cloud.network.ApiHttpRequest;
import app.cloud.network.ListenerAdapter;
import app.cloud.network.ScopedCallback;
import types.ControlTypes;
import app.bluetooth.gatt.GattConnection;
import spans.TextSpan;
import spans.ClickSpan;
import app.tasks.DispatchTask;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class GatewayPairPage extends GatewayBasePage {
    /**
     * Name of the chosen gateway. The OK button stays disabled while it is null or empty, and
     * onRefresh checks the radio row whose name equals it.
     */
    public String gatewayId;
    /**
     * Gateways shown as radio rows; each element is read as a GattConnection.
     */
    public final ArrayList gateways = new ArrayList();
    /**
     * Raw page state, starting at 1, the only value for which the OK button is shown. onRefresh
     * switches on ControlTypes.ordinal of it, not on the raw value.
     */
    public int state = 1;
    public final Timer timer = new Timer();
    /**
     * Pending re-check scheduled by updateState, or null. A java.util.TimerTask can be scheduled
     * only once, so a new one is made for every retry.
     */
    public TimerTask retryTask;
    public static final int DEFAULT_STATE = 0;

    /**
     * Pairs page.gatewayId with the page's network. Every path ends in the same ScopedCallback:
     * the HTTP response and error handlers, a synchronous result code 1 if building the request
     * throws, and code 6 when the connector has no network. The page then moves to state 2 and
     * refreshes.
     */
    public static void pairGateway(GatewayPairPage page) {
        GatewayConnector gatewayConnector = ((Casa) page.getHost()).gatewayConnector;
        Network2 network2 = page.gatewayState;
        String str = page.gatewayId;
        GatewayPairingListener gatewayPairingListener = new GatewayPairingListener(page);
        ScopedCallback scopedCallback = new ScopedCallback(network2, gatewayPairingListener);
        if (gatewayConnector.hasNetwork()) {
            try {
                // The network's own session is used when present; otherwise the signed-in user's
                // session is used.
                String str2 = !TextUtils.isEmpty(network2.session) ? network2.session : gatewayConnector.domain.user.session;
                // The body carries the network's id and uuid, while the gateway id goes in the
                // path. For example, gatewayId "G1" resolves "gateways/G1/pair" against baseUrl.
                JSONObject put = new JSONObject().put("entityId", network2.id).put("uuid", network2.uuid);
                URL url = new URL(gatewayConnector.baseUrl, "gateways/" + str + "/pair");
                ApiHttpRequest apiHttpRequest = new ApiHttpRequest(url, 0);
                apiHttpRequest.session = str2;
                apiHttpRequest.method = "POST";
                apiHttpRequest.apiVersion = "v1";
                apiHttpRequest.setJsonBody(put);
                // Both handlers wrap the same callback and differ only in the mode argument: 3 for
                // responses and 0 for errors.
                apiHttpRequest.responseHandler = new ListenerAdapter(scopedCallback, 3);
                apiHttpRequest.errorCallback = new ListenerAdapter(scopedCallback, 0);
                apiHttpRequest.dispatch(apiHttpRequest, false);
            } catch (Exception e) {
                // A failure while building the JSON body or the URL, such as a malformed URL, is
                // reported as result code 1 instead of propagating.
                scopedCallback.onResult(1, null);
            }
        } else {
            scopedCallback.onResult(6, null);
        }
        // setState refreshes only on a change, so the extra refreshIfVisible repaints even when
        // the state was already 2.
        page.setState(2);
        page.refreshIfVisible();
    }

    /**
     * Sets the title. Only in raw states 1, 8 and 9 it adds a refresh icon whose tag "refresh"
     * onClick routes to updateState.
     */
    @Override
    public final void loadData() {
        PageActionBar controller = obtainToolbarController();
        if (controller != null) {
            controller.setTitle(UiUtils.getString((Casa) getHost(), R.string.cloud_pairing_page_title));
            int i = this.state;
            if (i == 1 || i == 8 || i == 9) {
                controller.showTrailingText("", "refresh", UiUtils.getDrawable(((Casa) getHost()).getResources(), R.drawable.icon_22_refresh), this, true);
            }
        }
    }

    /**
     * Sets up the shared bottom button as OK. It is enabled and clickable only with a non-empty
     * gatewayId, and shown only in raw state 1 (0 is View.VISIBLE, 8 is View.GONE).
     */
    @Override
    public final void hideButton(Button button) {
        button.setText(UiUtils.getString((Casa) getHost(), R.string.ok_title));
        button.setOnClickListener(new PageClickListener3(this, 0));
        button.setEnabled(!TextUtils.isEmpty(this.gatewayId));
        button.setClickable(!TextUtils.isEmpty(this.gatewayId));
        button.setVisibility(this.state == 1 ? 0 : 8);
    }

    /**
     * Rebuilds the list for the current state: the gateway picker, a progress message while
     * pairing or after success, or one of several empty-list screens with an action or message.
     */
    @Override
    public final void onRefresh() {
        switch (ControlTypes.ordinal(this.state)) {
            case 0: {
                LinkedList linkedList = new LinkedList();
                linkedList.add(newHeaderItem(R.string.cloud_pairing_gateway_header));
                ArrayList arrayList = this.gateways;
                if (!arrayList.isEmpty()) {
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        GattConnection gateway = (GattConnection) it.next();
                        String str = gateway.name;
                        // Each row gets its own GatewayPairingListener. A row whose name equals
                        // gatewayId is drawn checked, so gateways with the same name would all
                        // appear selected.
                        linkedList.add(new RadioButtonItem(str, null, -1.0f, TextUtils.equals(str, this.gatewayId), new GatewayPairingListener(this)));
                    }
                    // The footer names the network the gateway will be paired with.
                    linkedList.add(newFormattedFooterItem(R.string.cloud_pairing_network_explanation, this.gatewayState.name));
                } else {
                    String string = UiUtils.getString((Casa) getHost(), R.string.local_platform_networks_settings_open);
                    SectionFooterItem newFormattedFooterItem = newFormattedFooterItem(R.string.message_no_gateways, string);
                    int color = ((Casa) getHost()).getResources().getColor(R.color.colorPrimary, null);
                    PageClickListener3 pageClickListener3 = new PageClickListener3(this, 1);
                    // Make the settings text inside the footer clickable
                    int indexOf = newFormattedFooterItem.description.indexOf(string);
                    int length = string.length() + indexOf;
                    ClickSpan clickSpan = new ClickSpan(pageClickListener3, color, 1);
                    newFormattedFooterItem.items.add(new TextSpan(indexOf, length, clickSpan));
                    linkedList.add(newFormattedFooterItem);
                }
                submitItems(linkedList);
                return;
            }
            case 1:
                submitItems(newProgressItem(UiUtils.getFormattedString((Casa) getHost(), R.string.cloud_pairing_pairing_message, this.gatewayId, this.gatewayState.name)));
                return;
            case 2:
                submitItems(newProgressItem(UiUtils.getString((Casa) getHost(), R.string.cloud_pairing_success_message)));
                return;
            case 3:
                submitItems(buildEmptyListWithSettingsAction());
                return;
            case 4:
                submitItems(buildEmptyListWithHelpAction());
                return;
            case 5:
                submitItems(buildEmptyListWithRetryAction());
                return;
            case 6:
                submitItems(buildEmptyListWithLocationAction());
                return;
            case 7:
                submitItems(buildEmptyListWithMessage(UiUtils.getString((Casa) getHost(), R.string.cloud_pairing_no_gatrules_message)));
                return;
            case 8:
                submitItems(buildEmptyListWithMessage(UiUtils.getString((Casa) getHost(), R.string.cloud_pairing_forbidden_message)));
                return;
            case 9: {
                String string3 = UiUtils.getString((Casa) getHost(), R.string.cloud_pairing_error_message);
                // The error screen uses the same listener mode as the OK button,
                // PageClickListener3 mode 0.
                submitItems(buildEmptyListWithFormattedMessage(new PageClickListener3(this, 0), string3));
                return;
            }
            default:
                return;
        }
    }

    /**
     * Re-evaluates the setup state each time the page starts, which may also begin a scan and the
     * retry timer.
     */
    @Override
    public final void onStart() {
        super.onStart();
        updateState();
    }

    /**
     * Cancels the pending re-check so updateState does not run while stopped. The Timer itself is
     * kept and reused on the next start.
     */
    @Override
    public final void onStop() {
        super.onStop();
        TimerTask timerTask = this.retryTask;
        if (timerTask != null) {
            timerTask.cancel();
            this.retryTask = null;
        }
    }

    @Override
    public final void onClick(View v) {
        if (v.getTag() == "refresh") {
            updateState();
        } else if (v.getTag() == "back") {
            hideLoading();
        }
    }

    /**
     * Connection state 3 goes straight to raw state 1; any other value re-derives the state from
     * setup.
     */
    @Override
    public final void onConnectionStateChanged(int i) {
        if (i == 3) {
            setState(1);
        } else {
            updateState();
        }
    }

    /**
     * Only the start of a scan (true) triggers a re-check; its end is ignored.
     */
    @Override
    public final void onScanStateChanged(boolean z) {
        if (z) {
            updateState();
        }
    }

    /**
     * Maps the host's setup state, by ControlTypes.ordinal, to a page state: 0 to 4, 1 to 5, 2 to
     * 6, and 3 to 3. Any other ordinal throws, with a message naming the raw setup value 1 to 4,
     * or "null" for anything else.
     */
    public final void updateState() {
        int j;
        switch (ControlTypes.ordinal(((Casa) getHost()).getSetupState())) {
            case 0:
                j = 4;
                break;
            case 1:
                j = 5;
                break;
            case 2:
                j = 6;
                break;
            case 3: {
                j = 3;
                // Scan for gateways and check again after three seconds
                TimerTask timerTask = this.retryTask;
                // Cancelling the previous task keeps at most one re-check pending, so repeated
                // calls do not stack timers.
                if (timerTask != null) {
                    timerTask.cancel();
                }
                this.retryTask = new DispatchTask(7, this);
                ((Casa) getHost()).bluetoothConnector.restartScan();
                // The new task runs on the Timer's own background thread after 3000 ms.
                this.timer.schedule(this.retryTask, TimeUnit.SECONDS.toMillis(3L));
                break;
            }
            default: {
                int setupState = ((Casa) getHost()).getSetupState();
                throw new IllegalStateException("Unexpected value: ".concat(setupState != 1
                        ? setupState != 2 ? setupState != 3 ? setupState != 4 ? "null" : "BLUETOOTH_ENABLED" : "BLUETOOTH_DISABLED"
                        : "MISSING_LOCATION" : "MISSING_PERMISSION"));
            }
        }
        setState(j);
    }

    /**
     * Stores the state and refreshes only when it differs, so repeated identical updates do
     * nothing.
     */
    public final void setState(int i) {
        if (this.state != i) {
            this.state = i;
            refreshIfVisible();
        }
    }
}
