/*
 * Sends gateway lookups and device configuration uploads to a separate cloud service, whose base
 * URL onCreate takes from the domain or from ServerConfig. Each request is wrapped in a
 * DeviceTrackingReport holding path, HTTP method, body and a log prefix, and handed to
 * ensureNetwork as its ConfirmCallback. ensureNetwork confirms true when a Wi-Fi, cellular or
 * Ethernet transport exists. Without one, the connected flag chooses between an immediate false
 * and a dialog. onStart sets that flag and checks at once; onStop and both confirming paths of
 * ensureNetwork clear it.
 */
package veldenia.ambi.gateway.cloud;

import app.constants.ServerConfig;
import app.log.DeviceLog;
import app.log.DialogClickListener;

import errors.ErrorLog;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycle;

import app.cloud.network.ConfirmCallback;
import app.cloud.network.ConfirmClickListener;
import app.cloud.network.DeviceTrackingReport;
import app.cloud.network.ResultCallback;

import app.model.ControllerStatus;

import veldenia.ambi.R;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.SwitchDelegate;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.gms.internal.measurement.H1_2;
import com.google.android.gms.internal.measurement.P1_2;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RigadoConnector implements DefaultLifecycleObserver {

    public final Domain domain;
    public final Casa casa;
    public final ConnectivityManager connectivityManager;

    public URL baseUrl;

    /**
     * True only from onStart until the next ensureNetwork call that confirms, or until onStop.
     */
    public boolean connected;

    public RigadoConnector( ConnectivityManager connectivityManager, Lifecycle lifecycle, Domain domain, Casa casa) {
        this.casa = casa;
        this.connectivityManager = connectivityManager;
        this.domain = domain;
        lifecycle.addObserver(this);
    }

    /**
     * Checks the same three transports as GatewayConnector.hasNetwork, but answers through the
     * callback instead of a return value.
     */
    public final void ensureNetwork(ConfirmCallback confirmCallback) {
        Network network = this.connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = this.connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null || !(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
            // The flag is still set from onStart, so the first offline check after a start reports
            // false silently and clears it; later offline calls fall through to the dialog.
            if (this.connected) {
                confirmCallback.onConfirm(false);
                this.connected = false;
                return;
            }
            // confirmCallback isn't called on this path; the dialog's negative and retry buttons
            // each get a listener holding it.
            DialogClickListener dialogClickListener = new DialogClickListener(this, 29, confirmCallback);
            ConfirmClickListener confirmClickListener = new ConfirmClickListener(confirmCallback, 1);
            UiUtils.showDialog(this.casa, "no_network", R.string.error_network_not_available_title, R.string.error_network_not_available_body, R.string.button_dismiss_negative, dialogClickListener, R.string.button_retry, confirmClickListener);
            return;
        }
        confirmCallback.onConfirm(true);
        // Cleared on this path too, so after the first check the flag stays false until the next
        // onStart.
        this.connected = false;
    }

    /**
     * Reduces the path to its third segment as GatewayConnector does, e.g. "/gateways/abc" to
     * "abc", before building "gateways/<id>".
     */
    public final void getGateways(String gatewayPath, ResultCallback resultCallback) {
        try {
            String[] split = gatewayPath.split("/");

            if (split.length >= 3) {
                gatewayPath = split[2];
            }
            // String.split drops trailing empty strings, so "" gives one empty segment and is
            // rejected here with 1 before any network check, while "/gateways/" gives two segments
            // and is kept whole.
            if (TextUtils.isEmpty(gatewayPath)) {
                resultCallback.onResult(1, null);
                return;
            }

            String path = "gateways/" + gatewayPath;

            String logPrefix = "getGateways " + path + ": ";
            // The GET's path, method and log prefix travel in the report that ensureNetwork
            // confirms.
            ensureNetwork(new DeviceTrackingReport(this, path, "GET", null, logPrefix, resultCallback, 2));
        } catch (Exception e) {
            ErrorLog.report("getGateways with ", e, e);
            resultCallback.onResult(1, null);
        }
    }

    /**
     * Posts even when appSettings is null, then with an empty JSON body; if building the settings
     * throws, the body may already hold "type" without "settings".
     */
    public final void exportAppSettings(ControllerStatus controllerStatus, ResultCallback resultCallback) {
        String serial = controllerStatus.serial;
        JSONObject body = new JSONObject();

        H1_2 appSettings = controllerStatus.appSettings;
        if (appSettings != null) {

            try {
                body.put("type", "APP_SET");
                body.put("settings", appSettings.a());
            } catch (
                    JSONException e) {
                DeviceLog.error("failed export app set ", e);
            }
        }
        postConfiguration(serial, body, resultCallback);
    }

    /**
     * A null or empty serial gives 1 before any network check; otherwise the body is posted to
     * configurations?serial=<serial>, and any exception on the way is reported to ErrorLog and as
     * 1.
     */
    public final void postConfiguration(String serial, JSONObject body, ResultCallback resultCallback) {
        if (TextUtils.isEmpty(serial)) {
            resultCallback.onResult(1, null);
            return;
        }
        try {
            String path = "configurations?serial=" + serial;
            StringBuilder sb = new StringBuilder("postConfiguration ");
            sb.append(path);
            sb.append(": ");

            ensureNetwork(new DeviceTrackingReport(this, path, "POST", body, sb.toString(), resultCallback, 2));
        } catch (Exception exception) {
            ErrorLog.report("postConfiguration with ", exception, exception);
            resultCallback.onResult(1, null);
        }
    }

    /**
     * Builds {"type":"NETWORK","settings":{"connections":...}} from controllerStatus.network; like
     * exportAppSettings, it still posts an empty body when network is null.
     */
    public final void exportNetworkSettings(ControllerStatus controllerStatus, ResultCallback resultCallback) {
        String serial = controllerStatus.serial;
        JSONObject body = new JSONObject();

        P1_2 network = controllerStatus.network;
        if (network != null) {

            try {
                body.put("type", "NETWORK");
                body.put("settings", new JSONObject().put("connections", network.e()));
            } catch (JSONException e) {
                DeviceLog.error("failed export network configuration ", e);
            }
        }

        postConfiguration(serial, body, resultCallback);
    }

    /**
     * With the flag cleared, an offline check made while stopped shows the dialog.
     */
    @Override
    public final void onStop(LifecycleOwner owner) {
        this.connected = false;
    }

    /**
     * Checks the network on every start, with connected already true, so an offline result reaches
     * the SwitchDelegate as false instead of as a dialog.
     */
    @Override
    public final void onStart(LifecycleOwner owner) {
        this.connected = true;
        ensureNetwork(new SwitchDelegate(3));
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
        try {
            // The trailing slash keeps "/v1/" when a relative path is resolved against this URL.
            // The address set in the domain's settings replaces the one of ServerConfig.
            this.baseUrl = new URL(domain.rigadoUrl != null ? domain.rigadoUrl : ServerConfig.rigadoUrl);

        } catch (MalformedURLException exception) {
            // Only logged; baseUrl keeps its earlier value, null at first.
            DeviceLog.error("wrong url " + exception, exception);
        }

        DeviceLog.info(this + "setBaseURL " + this.baseUrl);
    }

}
