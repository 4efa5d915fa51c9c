/*
 * Models one light on a Hue bridge. updateFromJson parses the bridge's light JSON into a fresh
 * HueState and resolves the fixture once. It pushes state changes to the bound unit only while no
 * command is pending. sendPendingState PUTs the pending state and schedules its own next check.
 * pendingState, sentState and lastCommandTime are shared between the two methods and settle
 * whether a report or a command wins.
 */
package app.hue;


import model.Network2;
import app.cloud.network.CloudRequest;
import app.device.AbstractDevice;
import app.log.DeviceLog;
import app.model.Fixture;
import app.model.FixtureColorSource;
import app.model.ThrottledUpdater;
import app.notification.style.DelayedAction;

import veldenia.ambi.model.Domain;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HueDevice extends AbstractDevice {
    public String deviceName;
    public final int deviceId;
    public String modelId;
    /**
     * While non-null, incoming reports do not replace state. Cleared by a matching report or after
     * the timeout.
     */
    public HueState pendingState;
    /** The pending state last sent to the gateway. */
    public HueState sentState;
    public final HueGateway owner;
    public String modelType;
    /**
     * Wall-clock milliseconds of the last PUT. Measured against the 7000 ms pending timeout.
     */
    public long lastCommandTime;
    /**
     * Last report accepted from the bridge. Replaced only when a report differs and nothing is
     * pending.
     */
    public HueState state;

    public HueDevice(HueGateway hueGateway, int i10) {
        super(null);
        this.owner = hueGateway;
        this.deviceId = i10;
        this.state = new HueState();
    }

    @Override
    public final Network2 getNetwork() {
        return this.owner.network;
    }

    /**
     * A null model or type is written as "nil". "reachable" mirrors state.valid.
     */
    public final JSONObject toDiagnosticsJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("id", this.deviceId);
            String str = this.modelId;
            if (str == null) {
                str = "nil";
            }
            jSONObject.put("model", str);
            String str2 = this.modelType;
            if (str2 == null) {
                str2 = "nil";
            }
            jSONObject.put("type", str2);
            jSONObject.put("reachable", this.state.valid);
            jSONObject.put("state", this.state.toJson());
        } catch (JSONException e10) {
            DeviceLog.error(this + " buildDiagnostics " + e10, e10);
        }
        return jSONObject;
    }

    public final void updateFromJson(JSONObject jSONObject) {
        // Missing keys give null, because of the null fallback.
        this.deviceName = jSONObject.optString("name", null);
        this.modelId = jSONObject.optString("modelid", null);
        this.modelType = jSONObject.optString("type", null);
        // The fixture is looked up only once, by model id, then by type, then as domain fixture 1
        // when neither is cached.
        if (this.fixture == null) {
            Domain domain = this.owner.connector.domain;
            String str = this.modelId;
            domain.getClass();
            Fixture fixture = null;
            Fixture fixture2 = str != null ? (Fixture) domain.fixtureCache.get(str) : null;
            this.fixture = fixture2;
            if (fixture2 == null) {
                String str2 = this.modelType;
                if (str2 != null) {
                    fixture = (Fixture) domain.fixtureCache.get(str2);
                }
                this.fixture = fixture;
                if (fixture == null) {
                    this.fixture = domain.getFixture(1);
                }
            }
        }
        HueState hueState = new HueState();
        JSONObject optJSONObject = jSONObject.optJSONObject("state");
        // Without a "state" object, the result is off, unreachable, temperature mode and all
        // numbers zero. This matches a state object with every key missing.
        if (optJSONObject != null) {
            boolean z10 = false;
            hueState.on = optJSONObject.optBoolean("on", false);
            hueState.valid = optJSONObject.optBoolean("reachable", false);
            hueState.brightness = optJSONObject.optInt("bri", 0);
            hueState.colorTemp = optJSONObject.optInt("ct", 0);
            String optString = optJSONObject.optString("colormode", null);
            // Color mode mapping: "hs" gives RGB, "xy" gives XYB, anything else or missing gives
            // temperature.
            if ("hs".equals(optString)) {
                z10 = true;
            }
            FixtureColorSource fixtureColorSource = FixtureColorSource.FixtureColorSourceTemperature;
            if (z10) {
                fixtureColorSource = FixtureColorSource.FixtureColorSourceRGB;
            } else if ("xy".equals(optString)) {
                fixtureColorSource = FixtureColorSource.FixtureColorSourceXYB;
            }
            hueState.colorMode = fixtureColorSource;
            int ordinal = fixtureColorSource.ordinal();
            // The mode's ordinal decides which extra fields are read: 1 reads hue and sat, 2 reads
            // the xy pair, others read neither.
            if (ordinal == 1) {
                hueState.hue = optJSONObject.optInt("hue", 0);
                hueState.saturation = optJSONObject.optInt("sat", 0);
            } else if (ordinal == 2) {
                JSONArray optJSONArray = optJSONObject.optJSONArray("xy");
                // xy must have exactly two entries. Otherwise both coordinates are 0.
                if (optJSONArray == null || optJSONArray.length() != 2) {
                    hueState.x = 0.0f;
                    hueState.y = 0.0f;
                } else {
                    hueState.x = (float) optJSONArray.optDouble(0, 0.0d);
                    hueState.y = (float) optJSONArray.optDouble(1, 0.0d);
                }
            }
        } else {
            hueState.on = false;
            hueState.valid = false;
            hueState.brightness = 0;
            hueState.colorTemp = 0;
            boolean equals = "hs".equals(null);
            FixtureColorSource fixtureColorSource2 = FixtureColorSource.FixtureColorSourceTemperature;
            if (equals) {
                fixtureColorSource2 = FixtureColorSource.FixtureColorSourceRGB;
            } else if ("xy".equals(null)) {
                fixtureColorSource2 = FixtureColorSource.FixtureColorSourceXYB;
            }
            hueState.colorMode = fixtureColorSource2;
            hueState.hue = 0;
            hueState.saturation = 0;
            hueState.x = 0.0f;
            hueState.y = 0.0f;
        }
        // Nothing is forwarded until the device is bound to a unit.
        if (this.unit != null) {
            HueState hueState2 = this.pendingState;
            if (hueState2 == null) {
                // Equal reports are ignored. A different one becomes state and is pushed to the
                // unit.
                if (hueState.equals(this.state)) {
                    return;
                }
                this.state = hueState;
                this.unit.setStateFromAir(hueState.buildMessage(this.fixture), this.unit.sceneId, this.state.valid, true, 0, 0);
                return;
            }
            // With a command pending, the report is not applied. Pending ends when the bridge
            // matches it, or when more than 7000 ms have passed since the send. For example, a
            // report arriving 8000 ms after the send that still differs clears pending, so the
            // next differing report is applied.
            if (hueState.equals(hueState2)) {
                this.pendingState = null;
            } else if (System.currentTimeMillis() - this.lastCommandTime > 7000) {
                this.pendingState = null;
            }
        }
    }

    /**
     * Sends the pending state to the light on the gateway (PUT lights/<id>/state), run by the
     * gateway's delayed send. The pending state stays until a report matches it or 7000 ms pass
     * (see updateFromJson); a later change replaces it and is sent by the next check, 400 ms on,
     * which runs again while a state is pending.
     */
    public final void sendPendingState() {
        HueState next = this.pendingState;
        Network2 network = this.owner.network;
        if (next == null || network == null || network.hueUsername == null) {
            return;
        }
        // Rescheduled before the identity check, so checks keep running while a state is pending,
        // even when nothing new is sent.
        ThrottledUpdater.handler.postDelayed(new DelayedAction(22, this), 400L);
        // Compared by identity. The same object is not resent, but a new object is sent even if it
        // equals the old one.
        if (next == this.sentState) {
            return;
        }
        // Recorded before the request is built. If building or starting fails, this object is not
        // retried.
        this.sentState = next;
        this.lastCommandTime = System.currentTimeMillis();
        try {
            URL url = new URL(this.owner.baseUrl + "api/" + network.hueUsername + "/lights/" + this.deviceId + "/state");
            CloudRequest request = new CloudRequest(url, null);
            request.method = "PUT";
            request.setJsonBody(next.toJson());
            // A status other than 200 is only logged by the gateway's handler.
            request.responseHandler = new DispatchAdapter(0, this.owner);
            request.start();
        } catch (Exception e) {
            DeviceLog.error(this + " sendState " + e, e);
        }
    }

    @Override
    public final String name() {
        return this.deviceName;
    }

    @Override
    public final String toString() {
        return "HueDevice<name=" + this.deviceName + ", id=" + this.deviceId + ", state=" + this.state + ">";
    }
}
