package app.notification.style;

import java.io.Closeable;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bluetooth.BleScanCallback;
import app.foreign.ForeignGateway;
import app.foreign.Wire;
import app.hue.HueDevice;
import app.log.DeviceLog;
import app.model.ThrottledUpdater;
import veldenia.ambi.gateway.hue.HueConnector;

/**
 * A task posted to a handler for later; kind picks what it does with target:
 * 20 reports a failed BLE scan (arg is the platform's error code), 21 ends a Hue bridge discovery
 * when its time is up, 22 sends a Hue light's pending state, 23 closes a cloud stream's socket,
 * 24 sends a foreign gateway's collected sensor changes, 25 flushes a throttled updater.
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final Object target;
    public final int arg;

    public DelayedAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.arg = 0;
    }

    public DelayedAction(BleScanCallback callback, int errorCode) {
        this.kind = 20;
        this.target = callback;
        this.arg = errorCode;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 20 : {
                BleScanCallback callback = (BleScanCallback) this.target;
                DeviceLog.warn("BLE scan failed, error " + this.arg + (callback.scanner.released ? " (released)" : ""));
                return;
            }
            case 21 : {
                // stopDiscovery also drops this task from the connector.
                HueConnector connector = (HueConnector) this.target;
                DeviceLog.info(connector + " discovery timeout");
                connector.stopDiscovery();
                return;
            }
            case 22 :
                ((HueDevice) this.target).sendPendingState();
                return;
            case 23 :
                try {
                    ((Closeable) this.target).close();
                } catch (IOException e) {
                    DeviceLog.error("socket close " + e, e);
                }
                return;
            case 24 : {
                // Takes the collected changes, so changes made from now on start a new batch.
                ForeignGateway gateway = (ForeignGateway) this.target;
                JSONArray changes = gateway.sensorChanges;
                gateway.sensorChanges = null;
                Wire session = gateway.session;
                if (changes == null || changes.length() == 0 || session == null) {
                    return;
                }
                JSONObject payload = new JSONObject();
                try {
                    payload.put("sensors", changes);
                } catch (JSONException e) {
                    DeviceLog.error(gateway + " sensorsChanged: " + e, e);
                    return;
                }
                session.send("sensorsChanged", payload);
                return;
            }
            case 25 :
                ((ThrottledUpdater) this.target).flushIfDue();
                return;
            default :
                throw new IllegalStateException("unknown delayed action " + this.kind);
        }
    }
}
