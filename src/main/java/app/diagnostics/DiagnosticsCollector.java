package app.diagnostics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.log.DeviceLog;
import app.model.Unit;
import model.Network2;

/**
 * Collects a network's diagnostics for a remote service action: one record per unit given in
 * units (its id, name, type and whether it is seen), kept in report; then runs done.
 */
public final class DiagnosticsCollector {
    public final Network2 network;
    public final Runnable done;
    public List units;
    public final JSONObject report = new JSONObject();

    public DiagnosticsCollector(Network2 network, Runnable done) {
        this.network = network;
        this.done = done;
    }

    public void collect() {
        JSONArray records = new JSONArray();
        try {
            this.report.put("network", this.network.describe());
            if (this.units != null) {
                for (Object item : this.units) {
                    Unit unit = (Unit) item;
                    records.put(new JSONObject().put("id", unit.deviceId).put("name", unit.name()).put("type", unit.type).put("state", String.valueOf(unit.getState())));
                }
            }
            this.report.put("units", records);
        } catch (JSONException e) {
            DeviceLog.error(this + " collect: " + e, e);
        }
        this.done.run();
    }
}
