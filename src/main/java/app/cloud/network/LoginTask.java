/*
 * Sends one of two cloud login requests once a confirmation answer arrives through onConfirm. Kind
 * 0 posts password, email and the domain's sessionTag to user/login. Any other kind posts token,
 * email, password and a device name taken from the Bluetooth adapter to network/session. A
 * declined confirmation reports 6 and sends nothing. An exception while building or starting the
 * request reports 1. Otherwise the started CloudRequest takes over: a UserNetworkRequest handles
 * the response and a StatusMapper handles errors, and both get the same callback.
 */
package app.cloud.network;

import android.bluetooth.BluetoothAdapter;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.pages.ResultHandler;
import veldenia.ambi.util.UiUtils;

import app.dispatch.TaskDispatcher;
import errors.ErrorLog;

import java.net.URL;

import org.json.JSONObject;

public final class LoginTask implements ConfirmCallback {

    public final int kind;
    public final CloudConnector connector;
    /**
     * What primary and secondary hold depends on kind: with kind 0, primary is the password and
     * secondary the email; with other kinds the two are swapped.
     */
    public final String primary;
    public final String secondary;
    public final ResultCallback callback;  // handler

    public LoginTask(CloudConnector connector, String primary, String secondary,
                     ResultCallback callback,
                     int kind) {
        this.kind = kind;
        this.connector = connector;
        this.primary = primary;
        this.secondary = secondary;
        this.callback = callback;
    }

    @Override
    public final void onConfirm(boolean confirm) {
        if (kind == 0) {
            // loginUser
            CloudConnector connector = this.connector;
            String pass = this.primary;
            String mail = this.secondary;
            ResultCallback handler = callback;

            if (confirm) {
                try {
                    // The path is resolved against connector.baseUrl. A malformed URL, a JSON
                    // error or a failed cast below all throw inside this try and end in the 1
                    // report.
                    URL url = new URL(connector.baseUrl, "user/login");
                    CloudRequest request = new CloudRequest(url, connector);
                    request.method = "POST";
                    JSONObject json = new JSONObject();
                    json.put("password", pass);
                    json.put("email", mail);
                    json.put("token", connector.domain.sessionTag);
                    request.setJsonBody(json);
                    // success callback
                    request.responseHandler = new UserNetworkRequest(connector, pass, (ResultHandler) handler, 0);
                    // error callback
                    request.errorCallback = new StatusMapper((ResultHandler) handler, 3); // error
                    // start() comes last, so nothing is sent unless the body and both callbacks
                    // were built; for kind 0 both callbacks are given the handler cast to
                    // ResultHandler.
                    request.start();
                } catch (Exception e) {
                    ErrorLog.logException("loginUser got:", e, e);
                    if (handler != null) {
                        handler.onResult(1, null);
                    }
                }
            } else {
                if (handler != null) {
                    handler.onResult(6, null);
                }
            }
            return;
        }
        // loginWithEmail
        CloudConnector connector = this.connector;
        String mail = this.primary;
        String pass = this.secondary;
        ResultCallback handler = callback;

        if (confirm) {
            try {
                JSONObject json = new JSONObject();
                json.put("token", connector.domain.sessionTag);
                json.put("email", mail);
                json.put("password", pass);
                // When the adapter is null, name stays empty and an empty deviceName is sent.
                BluetoothAdapter adapter = connector.bluetoothAdapter;

                String deviceName = "";

                // Android throws SecurityException from getName when the Bluetooth permission is
                // missing; it is swallowed here, which leaves deviceName empty instead of failing
                // the login.
                try {
                    String name = "";
                    if (adapter != null) {
                        name = adapter.getName();
                    }

                    // Characters that UiUtils reports as invalid are replaced with "?" before the
                    // name goes into the body.
                    if (UiUtils.hasInvalidChars(name)) {
                        String subs = "?";
                        deviceName = UiUtils.replaceInvalidChars(name, subs);
                    } else {
                        deviceName = name;
                    }
                } catch (SecurityException e1) {
                    // nop
                }

                // deviceName is always present in the body, possibly as an empty string.
                json.put("deviceName", deviceName);

                URL url = new URL(connector.baseUrl, "network/session");
                CloudRequest request = new CloudRequest(url, connector);
                request.method = "POST";
                request.setJsonBody(json);
                // success callback
                request.responseHandler = new UserNetworkRequest(connector, pass, (TaskDispatcher) handler, 1);
                // error callback
                request.errorCallback = new StatusMapper((TaskDispatcher) handler, 11); // error
                // This branch casts the handler to TaskDispatcher; StatusMapper kind 11 logs the
                // error and reports 1.
                request.start();
            } catch (Exception e) {
                ErrorLog.logException("email login failed with ", e, e);
                if (handler != null) {
                    handler.onResult(1, null);
                }
            }
        } else {
            // canceled
            if (handler != null) {
                // A declined confirmation sends no request.
                handler.onResult(6, null);
            }
        }
    }

}
