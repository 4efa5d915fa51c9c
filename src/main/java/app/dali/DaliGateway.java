/*
 * Holds the configuration of a DALI gateway attached to a unit port: a control priority, a control
 * scene id, an options bit field and a free-form parameters object, all saved and loaded through
 * toJson and fromJson. fromJson loads the fields, forces a default option bit when options is zero
 * and caches some option bits in the boolean fields. The setters change a field only when the
 * value differs, copy it into parameters through putParam and mark the record dirty. currentScope
 * looks up controlSet among the scenes of the network that owns the port's unit.
 */
package app.dali;



import model.Network2;
import app.model.Scene;
import app.log.DeviceLog;
import app.model.BaseRecord;
import app.model.ControlPriority;
import app.model.RegularScene;
import app.model.Unit;
import app.model.UnitDetails;
import veldenia.ambi.pages.AddressFormat;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DaliGateway extends BaseRecord {
    /**
     * The unit behind this port links the gateway to its device and network; when that unit is
     * null, toString reports the gateway as detached and currentScope returns null.
     */
    public final UnitDetails port;
    /**
     * Bit field read with hasOption and written with setOption; fromJson sets bit 2 whenever the
     * loaded value is zero.
     */
    public int options;
    public ControlPriority controlPriority;
    /**
     * Scene id of the control scope, 0 when no scene is chosen.
     */
    public int controlSet;
    /**
     * May be null until fromJson or putParam creates it; toJson writes an empty object in that
     * case.
     */
    public JSONObject parameters;

    /**
     * Copies of option bits 3, 4, 6, 7, 8, 9 and 10, refreshed only by fromJson; setOption does
     * not update them.
     */
    public boolean bit3Enabled;
    public boolean bit4Enabled;
    public boolean bit6Enabled;
    public boolean bit7Enabled;
    public boolean bit8Enabled;
    public boolean bit9Enabled;
    public boolean bit10Enabled;
    /**
     * Mirrors option bit 11; set by fromJson and by setDt1Enabled.
     */
    public boolean dt1Enabled;

    /**
     * Starts with scope 0, Undefined priority and options 0 until fromJson runs.
     */
    public DaliGateway(UnitDetails p) {
        super("DALIGW");
        this.port = p;
        this.controlSet = 0;
        this.controlPriority = ControlPriority.ControlPriorityUndefined;
    }

    /**
     * Builds one {"label", "data"} entry for the options array in controlPriorityParameter.
     */
    public static JSONObject labelData(String label, int data) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("label", label);
        obj.put("data", data);
        return obj;
    }

    /**
     * Writes the numeric priorityValue instead of the enum, and fromJson reads it back through
     * ControlPriority.fromValue; a JSONException is logged, and the object built up to that point
     * is returned.
     */
    @Override
    public final JSONObject toJson() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("controlPriority", this.controlPriority.priorityValue);
            obj.put("controlSet", this.controlSet);
            obj.put("options", this.options);
            JSONObject params = this.parameters;
            if (params == null) {
                obj.put("parameters", new JSONObject());
            } else {
                obj.put("parameters", params);
            }
        } catch (JSONException e) {
            DeviceLog.error(this + " export: " + e, e);
        }

        return obj;
    }

    /**
     * A null argument resets the gateway to manual priority, no scope, no options and empty
     * parameters. Otherwise, missing keys fall back to priority value 3, scope 0 and options 0,
     * and the stored parameters are combined with the incoming ones through UiUtils.mergeJson.
     */
    @Override
    public final void fromJson(JSONObject json) {
        if (json == null) {
            this.controlPriority = ControlPriority.ControlPriorityManual;
            this.controlSet = 0;
            this.options = 0;
            this.parameters = new JSONObject();
        } else {
            this.controlPriority = ControlPriority.fromValue(json.optInt("controlPriority", 3));
            this.controlSet = json.optInt("controlSet", 0);
            this.options = json.optInt("options", 0);
            this.parameters = UiUtils.mergeJson(this.parameters, json.optJSONObject("parameters"));
        }

        // A zero option field, whether loaded or reset, becomes 4 (only bit 2 set).
        if (this.options == 0) {
            setOption(2, true);
        }

        this.bit3Enabled = hasOption(3);
        this.bit4Enabled = hasOption(4);
        this.bit6Enabled = hasOption(6);
        this.bit7Enabled = hasOption(7);
        this.bit8Enabled = hasOption(8);
        this.bit9Enabled = hasOption(9);
        this.bit10Enabled = hasOption(10);
        this.dt1Enabled = hasOption(11);
        // Ends with the record marked clean, so freshly loaded values are not treated as pending
        // changes.
        this.dirty = false;
    }

    /**
     * Builds a UI parameter descriptor for choosing the control priority: a hidden-value field of
     * length 8 whose options pair four localized labels with the data values 2, 3, 4 and 14.
     * Errors while building it are logged, and the partial object is returned.
     */
    public final JSONObject controlPriorityParameter(Casa ministry) {
        JSONObject json = new JSONObject();

        try {
            json.put("name", UiUtils.getString(ministry, 2131821120));
            json.put("valueType", 0);
            json.put("direction", 0);
            json.put("style", "hidden-value");
            json.put("length", 8);
            JSONArray labels = new JSONArray();
            labels.put(labelData(UiUtils.getString(ministry, 2131820869), 2));
            labels.put(labelData(UiUtils.getString(ministry, 2131820870), 3));
            labels.put(labelData(UiUtils.getString(ministry, 2131820871), 4));
            labels.put(labelData(UiUtils.getString(ministry, 2131820868), 14));
            json.put("options", labels);
        } catch (JSONException e) {
            DeviceLog.error(this + " controlPriorityParameter: " + e, e);
        }

        return json;
    }

    /**
     * Returns null when the port has no unit, the unit has no network, no scene has the id
     * controlSet, or the scene found is not a RegularScene.
     */
    public final RegularScene currentScope() {
        Unit deviceUnit = this.port.unit;
        Network2 net;
        if (deviceUnit != null) {
            net = deviceUnit.context;
        } else {
            net = null;
        }

        Scene scene;
        if (net != null) {
            scene = net.findScene(this.controlSet);
        } else {
            scene = null;
        }

        if (scene instanceof RegularScene) {
            return (RegularScene) scene;
        }

        return null;
    }

    /**
     * Tests one bit: with options 12 (binary 1100), bit 3 gives 8 & 12 = 8, so true, while bit 0
     * gives false.
     */
    public final boolean hasOption(int bit) {
        return (1 << bit & this.options) != 0;
    }

    /**
     * Takes the value before the key and creates parameters on first use.
     */
    public final void putParam(Object value, String key) {
        if (this.parameters == null) {
            this.parameters = new JSONObject();
        }

        UiUtils.putJson(this.parameters, key, value);
    }

    /**
     * Undefined priorities and priorities whose value is above 15 are replaced by Manual. Only an
     * actual change is stored, written under "control-priority" and marked dirty.
     */
    public final void setControlPriority(ControlPriority priority) {
        ControlPriority chosen;
        if (priority != ControlPriority.ControlPriorityUndefined && priority.priorityValue <= 15) {
            chosen = priority;
        } else {
            chosen = ControlPriority.ControlPriorityManual;
        }

        if (this.controlPriority != chosen) {
            this.controlPriority = chosen;
            putParam(chosen, "control-priority");
            setDirty(true);
        }
    }

    /**
     * A null scene means scope 0 with an empty label; on a change, both the id and the scene name
     * are written to parameters so they stay in step with controlSet.
     */
    public final void setControlScope(RegularScene scene) {
        int newSet;
        if (scene != null) {
            newSet = scene.sceneId;
        } else {
            newSet = 0;
        }

        if (newSet != this.controlSet) {
            this.controlSet = newSet;
            putParam(newSet, "control-scope");
            putParam(scene == null ? "" : scene.name, "control-scope-label");
            setDirty(true);
        }
    }

    @Override
    public final String toString() {
        Unit deviceUnit = this.port.unit;
        if (deviceUnit == null) {
            return "DALIGateway (detached)";
        } else {
            return "DALIGateway @" + deviceUnit.deviceId + " (" + deviceUnit.name() + ")";
        }
    }

    /**
     * Hands bit 11 and the key "dt1-enabled" to AddressFormat.applyOption; fromJson later reads
     * that same bit back into dt1Enabled.
     */
    public final void setDt1Enabled(boolean enabled) {
        if (this.dt1Enabled != enabled) {
            this.dt1Enabled = enabled;
            AddressFormat.applyOption(this, 11, enabled, enabled, "dt1-enabled");
            setDirty(true);
        }
    }

    /**
     * Clears the bit and then ORs in the new value; e.g. options 5 with setOption(2, false) gives
     * 0 | (5 & ~4) = 1.
     */
    public final void setOption(int bit, boolean value) {
        this.options = (value ? 1 : 0) << bit | this.options & ~(1 << bit);
    }
}
