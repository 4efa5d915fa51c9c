/*
 * Builds a support-report JSON from the user's email, the message and the selected network, then
 * hands it to the upload path. It runs as a Runnable on the gateway's executor, where
 * ProgressCallback starts it. run publishes a status item to the listener and posts a TaskRunner
 * of kind 0 to the gateway's Handler, which passes the JSON to the cloud connection. A
 * JSONException while building is reported to the same listener with a different status item.
 */
package app.actions;


import model.Network2;
import android.os.Handler;
import android.text.TextUtils;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

import java.util.ArrayList;

import app.log.Callback;
import app.log.ValueItem;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DiagnosticsReporter implements Runnable {
    public final String email;

    public final String message;

    /**
     * When true, the Casa adds its own entries to the diagnostics object before the network id is
     * written into it.
     */
    public final boolean withDiagnostics;

    /**
     * Network diagnostics from the caller; may be null. Its presence decides both whether the
     * network dump below is considered and whether a network- entry is added.
     */
    public final JSONObject diagnostics;

    public final FloatBuilder gateway;

    public final Casa casa;

    public final Callback listener;

    public DiagnosticsReporter(
            FloatBuilder action,
            Casa casa,
            String email,
            String description,
            boolean includeDebugDiagnostics,
            JSONObject networkDiagnostics,
            Callback handler) {
        this.gateway = action;
        this.casa = casa;
        this.email = email;
        this.message = description;
        this.withDiagnostics = includeDebugDiagnostics;
        this.diagnostics = networkDiagnostics;
        this.listener = handler;
    }

    @Override
    public final void run() {
        Casa ui = this.casa;
        String email = this.email;
        String description = this.message;
        Callback listener = this.listener;
        FloatBuilder gateway = this.gateway;

        Domain domain = (Domain)gateway.domain;
        Network2 activeNetwork = domain.selectedNetwork;

        JSONObject root = new JSONObject();
        try {
            root.put("variant", ui.appMode.vendor.name());

            // TextUtils.isEmpty treats null and "" alike, so in both cases the email key is left
            // out entirely.
            if (!TextUtils.isEmpty(email)) {
                root.put("email", email);
            }

            root.put("message", description);
            String networkId;
            // The network id has the form "uuid : name", or is empty when no network is selected.
            // The same string is written at the top level and inside diagnostics.
            if (activeNetwork != null)
            {
                networkId = activeNetwork.uuid + " : " + activeNetwork.name;
            }
            else
            {
                networkId = "";
            }

            root.put("network", networkId);

            JSONObject diagnosticsObject = new JSONObject();
            if (this.withDiagnostics)
            {
                ui.appendDiagnostics(diagnosticsObject);
            }
            // Written after appendDiagnostics, so it replaces any "network" key the Casa may have
            // put there.
            diagnosticsObject.put("network", networkId);

            // Example: with no network diagnostics, a message of "hello" and 31 networks, the dump
            // is included; with 30 networks it is left out. When diagnostics is null, contains is
            // called on description, so description must then be non-null.
            JSONObject diagnostics = this.diagnostics;
            // The full network dump is left out only without network diagnostics, without "N.1" in the message and with at most 30 networks
            boolean includeDiagnostics = !(diagnostics == null && !description.contains("N.1")
                    && ((ArrayList) domain.getNetworks()).size() <= 30);

            // The dump holds only the selected network's exportDiagnostic, in a one-element array.
            if ((activeNetwork != null) && includeDiagnostics) {
                JSONArray jsonNetworks = new JSONArray();
                jsonNetworks.put(activeNetwork.exportDiagnostic());
                diagnosticsObject.put("networks", jsonNetworks);
            }

            // Add network diagnostics to the diagnostics JSON
            if (diagnostics != null) {
                // With uuid "abc" the key is "network-abc"; with no selected network it is just
                // "network-".
                diagnosticsObject.put("network-" + (activeNetwork != null ? activeNetwork.uuid : ""), diagnostics);
            }

            root.put("diagnostics", diagnosticsObject);

            // The ItemKey(2, 0, "") status goes out before the upload is queued; the failure path
            // uses ItemKey(4, 0, "") instead.
            gateway.publish(new ValueItem(new ItemKey(2, 0, "")), listener);

            Callback _listener = listener;
            // Posting to the gateway's Handler moves the upload step from this executor thread
            // onto the Handler's thread.
            Handler deferred = ((Handler)gateway.handler);
            TaskRunner task = new TaskRunner(gateway, root, _listener, 0);
            deferred.post(task);
        } catch (JSONException e) {
            // Notify callback about exception
            gateway.publish(new ValueItem(new ItemKey(4, 0, "")), listener);
        }
    }
}
