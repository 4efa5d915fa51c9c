/*
 * Captures a unit's id, state bits, scene, online and on flags, priority and connection flags when
 * it is constructed. It can then serialize those values into a JSON payload, optionally with the
 * unit's details, or compare them field by field with another snapshot. It reads nothing from the
 * unit after construction.
 */
package app.foreign;

import java.util.Objects;

import app.model.Bits128;
import app.model.Unit;
import app.model.UnitDetails;

import app.log.DeviceLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copy of a unit's state values that can be compared and turned into a payload.
 */
public final class UnitSnapshot {

    public int unitId;
    public Bits128 state;
    public int scene;
    public boolean online;
    public boolean on;
    public int priority;
    public int condition;

    /**
     * With a null unit every field keeps its Java default: zeros, false and a null state.
     */
    public UnitSnapshot(Unit unit) {

        if (unit != null) {
            this.unitId = unit.deviceId;
            this.state = unit.getState();
            this.scene = unit.sceneId;
            this.online = unit.online;
            this.on = unit.on;
            this.priority = unit.priority;
            this.condition = unit.connectionFlags;
        }
    }

    /**
     * The state key is left out when state is null, and details are added only when given. A
     * JSONException is logged, and the partly filled object is still returned rather than null.
     */
    public final JSONObject asPayload(UnitDetails details) {

        JSONObject result = new JSONObject();
        try {
            result.put("unit", this.unitId);
            if (this.state != null) {
                result.put("state", this.state.toHexString());
            }
            result.put("scene", this.scene);
            result.put("online", this.online);
            result.put("on", this.on);
            result.put("priority", this.priority);
            result.put("condition", this.condition);
            if (details != null) {
                result.put("details", details.details.toJson());
            }
        } catch (JSONException ex) {
            DeviceLog.error(this + " asPayload " + ex, ex);
        }
        return result;
    }

    @Override
    public final boolean equals(Object other) {

        if (this == other) {
            return true;
        }
        if (!(other instanceof UnitSnapshot)) {
            return false;
        }
        UnitSnapshot snapshot = (UnitSnapshot) other;
        // Two snapshots are equal only when all seven fields match; Objects.equals treats two null
        // states as equal.
        return (this.unitId == snapshot.unitId)
                && Objects.equals(this.state, snapshot.state)
                && (this.scene == snapshot.scene)
                && (this.online == snapshot.online)
                && (this.on == snapshot.on)
                && (this.priority == snapshot.priority)
                && (this.condition == snapshot.condition);
    }
}
