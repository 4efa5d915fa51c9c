/*
 * Sends requests to the cloud gateway REST service over HTTP. The constructor's lifecycle
 * registration triggers onCreate, which builds the base address from ServerConfig. getGateway and
 * updateConfig then resolve relative gateway paths against that address and pass a configured
 * ApiHttpRequest to dispatch. Both request methods first check hasNetwork and report no usable
 * transport as 6 and any thrown exception as 1, the values mapHttpStatus also returns for status 0
 * and for unlisted statuses.
 */
package veldenia.ambi.gateway.cloud;


import model.Network2;
import app.constants.ServerConfig;

import app.log.DeviceLog;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycle;

import app.cloud.network.ApiHttpRequest;
import app.cloud.network.DeviceTrackingReport;
import app.cloud.network.ResultCallback;
import app.cloud.network.StatusMapper;

import app.model.FixtureCache;

import veldenia.ambi.R;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.CallbackAdapter;
import veldenia.ambi.ui.Casa;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class GatewayConnector implements DefaultLifecycleObserver {

    public final Domain domain;
    public final Casa casa;
    public final ConnectivityManager connectivityManager;

    /**
     * Index of the server chosen in the settings: 0 and 1 pick ServerConfig.doorUrls, 2 the
     * custom address (ServerConfig.siteUrls[2]).
     */
    public int urlIndex = 0;
    /**
     * Base for every request URL, null until setBaseUrl succeeds; since it ends in
     * "/cloudgateways/", a relative path such as "gateways/abc" resolves beneath it.
     */
    public URL baseUrl;

    /**
     * urlIndex is copied from the domain only here; addObserver comes last because it brings the
     * observer up to the lifecycle's current state, so onCreate and setBaseUrl may run inside this
     * call and need urlIndex already set.
     */
    public GatewayConnector(ConnectivityManager connectivityManager, Lifecycle lifecycle, Domain domain, Casa casa) {
        this.casa = casa;
        this.connectivityManager = connectivityManager;
        this.domain = domain;
        this.urlIndex = domain.serverIndex;
        lifecycle.addObserver(this);
    }

    public final boolean hasNetwork() {
        // Only Wi-Fi, cellular and Ethernet transports count; null capabilities or a network with
        // none of these three transports gives false.
        NetworkCapabilities capabilities = this.connectivityManager.getNetworkCapabilities(this.connectivityManager.getActiveNetwork());
        if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
            return true;
        }
        return false;
    }

    // Maps an HTTP status code to a result code.
    public static int mapHttpStatus(int statusCode) {
        // Status 0 gives 6, the same code the request methods report when hasNetwork is false; 404
        // and 410 share 4, and any unlisted status, such as 200 or 502, falls to 1.
        switch (statusCode) {
            case 0:
                return 6;
            case 401:
                return 2;
            case 403:
                return 3;
            case 404:
            case 410:
                return 4;
            case 409:
                return 5;
            case 500:
                return 7;
            default:
                return 1;
        }
    }

    /**
     * Reads urlIndex on each call, so a changed index only takes effect when this runs again:
     * index 1 gives doorUrls[1] + "/cloudgateways/", while 2 or any higher index uses siteUrls[2].
     */
    public final void setBaseUrl() {
        try {
            this.baseUrl = new URL((this.urlIndex < 2 ? ServerConfig.doorUrls[this.urlIndex] : ServerConfig.siteUrls[2]) + "/cloudgateways/");

        } catch (MalformedURLException exception) {
            // On a malformed address baseUrl keeps its earlier value, null before the first
            // success, and later requests then fail with code 1.
            DeviceLog.error("wrong url " + exception, exception);
        }

        DeviceLog.info(this + "setBaseURL " + this.baseUrl);
    }

    /**
     * Codes passed to resultCallback here are 6 without a usable transport, 8 with a message for a
     * decommissioned network, and 1 for any exception while building the request; otherwise the
     * DeviceTrackingReport or StatusMapper attached to the request receives the outcome.
     */
    public final void getGateway(Network2 network, final String gatewayPath, final ResultCallback resultCallback) {
        if (hasNetwork()) {
            try {
                if (network.isDecommissioned()) {
                    resultCallback.onResult(8, this.casa.getString(R.string.error_gateway_decommissioned));
                    return;
                }
                // The network's own session wins; the domain user's session is used only when that
                // one is null or empty.
                String session = !TextUtils.isEmpty(network.session) ? network.session : this.domain.user.session;
                String[] split = gatewayPath.split("/");
                // The gateway id is the third path segment when present.
                String gatewayId;
                // For "/gateways/abc", split gives ["", "gateways", "abc"], so the id is "abc"; a
                // bare "abc" has one segment and is used whole.
                if (split.length < 3) {
                    gatewayId = gatewayPath;
                } else {
                    gatewayId = split[2];
                }
                // Because baseUrl ends in a slash, the result is the base followed by gateways/abc
                // rather than a replacement of its last segment.
                URL url = new URL(this.baseUrl, "gateways/" + gatewayId);
                ApiHttpRequest request = new ApiHttpRequest(url, 0);
                request.session = session;
                request.method = "GET";
                request.apiVersion = "v1";
                request.setEmptyBody();
                request.responseHandler = new DeviceTrackingReport(this, gatewayId, session, resultCallback, network, gatewayPath);
                request.errorCallback = new StatusMapper(resultCallback, 24);
                request.dispatch(request, false);
            } catch (Exception unused) {
                resultCallback.onResult(1, null);
            }
        } else {
            resultCallback.onResult(6, null);
        }
    }

    /**
     * Uses the same network check and session choice as getGateway, without the decommissioned
     * check, and sends a PUT whose JSON body holds the network's id as "entityId" and its uuid;
     * StatusMapper instances built around callbackAdapter receive both the response and errors.
     */
    public final void updateConfig(Network2 network, String gatewayPath, final CallbackAdapter callbackAdapter) {
        if (hasNetwork()) {
            try {
                String session = !TextUtils.isEmpty(network.session) ? network.session : this.domain.user.session;
                String[] split = gatewayPath.split("/");
                // Reduced to the third segment, so "/gateways/abc" becomes "abc" and the URL ends
                // in gateways/abc/updateConfig.
                if (split.length >= 3) {
                    gatewayPath = split[2];
                }
                URL url = new URL(this.baseUrl, "gateways/" + gatewayPath + "/updateConfig");
                ApiHttpRequest request = new ApiHttpRequest(url, 0);
                request.session = session;
                request.method = "PUT";
                request.apiVersion = "v1";
                JSONObject body = new JSONObject().put("entityId", network.id);
                body.put("uuid", network.uuid);
                request.setJsonBody(body);
                request.responseHandler = new StatusMapper(callbackAdapter, 26);
                request.errorCallback = new StatusMapper(callbackAdapter, 27);
                request.dispatch(request, false);
            } catch (Exception e) {
                callbackAdapter.onResult(1, null);
            }
        } else {
            callbackAdapter.onResult(6, null);
        }
    }

    /**
     * The only place in this class that calls setBaseUrl, so requests need this callback to have
     * run first.
     */
    @Override
    public final void onCreate(LifecycleOwner owner) {
        setBaseUrl();
    }
}
