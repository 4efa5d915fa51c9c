/*
 * Drives a network's units over a frontend wire opened on a cloud stream. Outgoing control calls
 * become named JSON messages sent through the wire, and incoming messages update unit state, peer
 * presence, network sync or parameters. onResume opens the wire once the network is loaded and has
 * an id, and gives each unit an ActionConsumer device. onDetach, which reset and onPause also
 * call, removes those devices and closes the wire. Every sender in this class returns silently
 * while no wire is open.
 */
package app.foreign;



import model.Network2;
import app.model.Scene;
import android.graphics.Color;

import veldenia.ambi.gateway.remote.CloudStream;
import veldenia.ambi.pages.PayloadHolder;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import app.device.DeviceController;
import app.device.PendingChange;
import app.model.Bits128;
import app.model.Cell;
import app.model.Parameter;
import app.model.SensorControl;
import app.model.Unit;
import app.model.UnitDetails;

import errors.ErrorLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UnitWireController extends DeviceController implements WireListener {

    public final CloudStream stream;
    /**
     * Non-null only between onResume opening a wire and onDetach closing it; every sender reads it
     * into a local first and checks it.
     */
    public Wire wire;
    /**
     * Set from peerChanged messages and cleared on detach; isOnline needs it together with an open
     * wire.
     */
    public boolean peerOnline;

    public UnitWireController(CloudStream stream, Network2 network) {

        super(network);
        this.stream = stream;
    }

    @Override
    public void onResume() {

        // An open wire means a repeated resume does nothing, so a second wire is never opened.
        if (this.wire != null) {
            return;
        }
        if (this.stream == null) {
            return;
        }
        Network2 networkDef = this.network;
        // An unloaded network or one without an id is skipped for now; a later resume retries,
        // since the wire field stays null.
        if (!networkDef.isLoaded()) {
            return;
        }
        if (networkDef.id == null) {
            return;
        }

        ErrorLog.log(new StringBuilder().append(this).append(" connect "), networkDef.name);

        // type 2 is the frontend wire
        Wire wire = this.stream.openWire(networkDef, 2);
        this.wire = wire;
        // Registering as listener routes the wire's dispatched telegrams to onMessage below.
        wire.listener = this;

        List<Unit> units = networkDef.getUnits();
        for (Unit unit : units) {
            // Each unit gets an ActionConsumer, which onDetach later recognises by type to undo.
            unit.setDevice(new ActionConsumer(unit));
        }
    }

    @Override
    public void onDetach() {

        Wire wire = this.wire;
        // The field is cleared before closing, so every sender sees no wire at once; with no wire
        // open nothing else happens and peerOnline is left unchanged.
        this.wire = null;
        if (wire != null) {

            Network2 networkDef = this.network;
            if (networkDef != null) {
                for (Unit unit : networkDef.getUnits()) {
                    // Only devices installed by onResume are removed; devices of other types stay
                    // attached.
                    if (unit.getDevice() instanceof ActionConsumer) {
                        unit.setDevice(null);
                    }
                }
            }

            // Wire.close sends the close message and drops the wire from the stream only on its
            // first call.
            wire.close();
            this.peerOnline = false;
        }
    }

    @Override
    public void reset() {

        // Reset and pause both tear the wire down; a later onResume opens a new one.
        onDetach();
    }

    @Override
    public void onPause() {

        onDetach();
    }

    @Override
    public void onOpened(Wire caller) {
    }

    @Override
    public void onMessage(PayloadHolder telegram, Wire caller) {

        // Messages not tied to a wire are ignored, as are methods that match none of the four
        // names below.
        if (caller == null) {
            return;
        }

        JSONObject payload = (JSONObject) telegram.payload;
        String cmd = payload.optString("method", null);

        if ("unitChanged".equals(cmd)) {
            Unit unit = PayloadHolder.findUnitFromJson(this.network, payload);
            if (unit != null) {
                // Missing fields fall back to the optX defaults of 0 or false, except on, which
                // defaults to true.
                Bits128 state = Bits128.fromHex(payload.optString("state", null));
                int scene = payload.optInt("scene");
                boolean online = payload.optBoolean("online");
                boolean on = payload.optBoolean("on", true);
                int priority = payload.optInt("priority");
                int condition = payload.optInt("condition");
                unit.setStateFromAir(state, scene, online, on, priority, condition);
                UnitDetails details = unit.getDetails();
                if (details != null) {
                    JSONObject detailsBlob = payload.optJSONObject("details");
                    if (detailsBlob != null) {
                        // Remembers whether the details had no pending commit before loading, so
                        // remote data leaves a clean record clean; a record that already had a
                        // pending commit stays pending. A write-back is scheduled in both cases.
                        boolean clean = !details.pendingCommit;
                        details.details.fromJson(detailsBlob);
                        if (clean) {
                            details.pendingCommit = false;
                        }
                        details.scheduleWriteBack();
                    }
                }
            }
            return;
        }

        if ("peerChanged".equals(cmd)) {
            this.peerOnline = payload.optBoolean("online", false);
            return;
        }

        if ("networkUpdated".equals(cmd)) {
            int revision = payload.optInt("revision");
            // Syncs only when the announced revision is newer and no sync is running. For example,
            // local 4 and announced 5 triggers a sync, while announced 4 or 3 does nothing.
            if (this.network.revision < revision && !this.network.isSyncing()) {
                this.network.synchronize(null);
            }
            return;
        }

        if ("parameterChanged".equals(cmd)) {
            Unit unit = PayloadHolder.findUnitFromJson(this.network, payload);
            if (unit == null) {
                return;
            }
            int tag = payload.optInt("tag");
            String value = payload.optString("value");
            // The tag is looked up in the unit's current mode; a tag it does not know is dropped.
            Parameter param = unit.mode.findParameter(tag);
            if (param != null) {
                unit.setParameter(value, param);
            }
        }
    }

    @Override
    public boolean isOnline() {

        // Both conditions are needed: the wire can be open while the peer has reported itself
        // offline.
        return this.wire != null && this.peerOnline;
    }

    @Override
    public List<Unit> getUnits() {

        return this.network.getUnits();
    }

    @Override
    public void onAttach(Unit unit) {

        // Sends a clearOverheat message for the unit. Here and in the later senders, a
        // JSONException is only logged, and whatever was put is still sent.
        Wire wire = this.wire;
        if (wire == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("unit", unit.deviceId);
        } catch (JSONException ex) {
            ErrorLog.error(this, " clearOverheatStatus: ", ex, ex);
        }

        wire.send("clearOverheat", data);
    }

    @Override
    public void onClear() {

        Wire wire = this.wire;
        if (wire == null) {
            return;
        }

        JSONObject data = new JSONObject();
        // The body starts empty; Wire.send adds the wire id before it goes out.
        wire.send("activateTimers", data);
    }

    @Override
    public void onValueChanged(Unit unit, Bits128 values, Scene scene) {

        Wire wire = this.wire;
        if (wire == null) {
            return;
        }
        // Nothing is sent without a unit and values to describe.
        if (unit == null || values == null) {
            return;
        }

        // Wraps the arguments in a PendingChange, so the single-change and batch paths share
        // stateRecordToPayload.
        PendingChange item = new PendingChange();
        item.unit = unit;
        item.values = values;
        item.effect = scene;

        JSONObject data = stateRecordToPayload(item);
        if (data != null) {
            wire.send("updateUnit", data);
        }
    }

    @Override
    public void onBatch(ArrayList changes) {
        // The list is taken as PendingChange items without a check.
        ArrayList<PendingChange> items = changes;

        Wire wire = this.wire;
        // An empty batch sends nothing.
        if (wire == null || items.isEmpty()) {
            return;
        }

        // A single change goes out as updateUnit, while two or more go out as one updateUnits
        // array.
        if (items.size() == 1) {
            PendingChange single = items.get(0);
            onValueChanged(single.unit, single.values, single.effect);
            return;
        }

        JSONObject data = new JSONObject();
        JSONArray records = new JSONArray();
        for (PendingChange item : items) {
            JSONObject payload = stateRecordToPayload(item);
            // Records that can't be built, because their unit or values is null, are left out, so
            // the array can be shorter than the batch or even empty.
            if (payload != null) {
                records.put(payload);
            }
        }
        try {
            data.put("units", records);
        } catch (JSONException ex) {
            ErrorLog.error(this, " updateUnits: ", ex, ex);
            // Unlike the single-field senders, a failure here sends nothing.
            return;
        }

        wire.send("updateUnits", data);
    }

    @Override
    public void onSelect(Cell cell) {

        Wire wire = this.wire;
        if (wire == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            // A null cell sends group 0.
            data.put("group", cell != null ? cell.groupId : 0);
        } catch (JSONException ex) {
            ErrorLog.error(this, " resumeAutomation: ", ex, ex);
        }

        wire.send("resumeAutomation", data);
    }

    @Override
    public void onTrigger(Unit unit, int index, boolean strong) {

        Wire wire = this.wire;
        if (wire == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("unit", unit != null ? unit.deviceId : 0);
            data.put("index", index);
            // The flag becomes level 1.0 or 0.0, and a null unit becomes unit 0.
            data.put("level", strong ? 1f : 0f);
        } catch (JSONException ex) {
            ErrorLog.error(this, " activatePulse: ", ex, ex);
        }

        wire.send("activatePulse", data);
    }

    @Override
    public void reapply(Unit unit) {

        Wire wire = this.wire;
        if (wire == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            // Sends full level with lastLevel 1 for one unit; turnOn sends the same message keyed
            // by group instead.
            data.put("level", 1.0);
            data.put("unit", unit.deviceId);
            data.put("lastLevel", 1);
        } catch (JSONException ex) {
            ErrorLog.error(this, " restoreLastState: ", ex, ex);
        }

        wire.send("updateLevel", data);
    }

    @Override
    public void turnOn(Cell cell) {

        Wire wire = this.wire;
        if (wire == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("level", 1.0);
            // Here a null cell sends group 0, whereas setDimming leaves the group key out.
            data.put("group", cell != null ? cell.groupId : 0);
            data.put("lastLevel", 1);
        } catch (JSONException ex) {
            ErrorLog.error(this, " restoreLastLevel: ", ex, ex);
        }

        wire.send("updateLevel", data);
    }

    @Override
    public void setDimming(float level, Cell cell) {

        Wire wire = this.wire;
        if (wire == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("level", level);
            // Without a cell the group key is omitted entirely.
            if (cell != null) {
                data.put("group", cell.groupId);
            }
        } catch (JSONException ex) {
            ErrorLog.error(this, " setLevel: ", ex, ex);
        }

        wire.send("updateLevel", data);
    }

    @Override
    public void setEffectLevel(float level, Scene scene) {

        Wire wire = this.wire;
        if (wire == null) {
            return;
        }
        // With no scene there is no id to send, so nothing goes out.
        if (scene == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("scene", scene.sceneId);
            data.put("level", level);
        } catch (JSONException ex) {
            ErrorLog.error(this, " setLevelScene: ", ex, ex);
        }

        wire.send("updateScene", data);
    }

    @Override
    public void setColor(float x, float y, Cell cell) {

        Wire wire = this.wire;
        if (wire == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            // The two coordinates are sent exactly as given.
            data.put("x", x);
            data.put("y", y);
            if (cell != null) {
                data.put("group", cell.groupId);
            }
        } catch (JSONException ex) {
            ErrorLog.error(this, " setColorXY: ", ex, ex);
        }

        wire.send("updateColor", data);
    }

    @Override
    public void setScene(int temp, Cell cell) {

        Wire wire = this.wire;
        if (wire == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            // The int argument is sent under temp in an updateTemp message.
            data.put("temp", temp);
            if (cell != null) {
                data.put("group", cell.groupId);
            }
        } catch (JSONException ex) {
            ErrorLog.error(this, " setTemperature: ", ex, ex);
        }

        wire.send("updateTemp", data);
    }

    public void setColor(int rgb, Cell cell) {

        Wire wire = this.wire;
        if (wire == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            float[] hsv = new float[3];
            // Color.colorToHSV gives hue in 0 to 360 and saturation in 0 to 1. Hue is scaled to 0
            // to 1, and brightness is dropped. For example, pure red gives hue 0 and sat 1, and
            // pure blue gives hue 240/360, about 0.667.
            Color.colorToHSV(rgb, hsv);
            data.put("hue", hsv[0] / 360f);
            data.put("sat", hsv[1]);
            if (cell != null) {
                data.put("group", cell.groupId);
            }
        } catch (JSONException ex) {
            ErrorLog.error(this, " setColor: ", ex, ex);
        }

        wire.send("updateColor", data);
    }

    @Override
    public void setWhiteColorBalance(float value, Cell cell) {

        Wire wire = this.wire;
        if (wire == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("level", value);
            // A null cell sends group 0, like turnOn.
            data.put("group", cell != null ? cell.groupId : 0);
        } catch (JSONException ex) {
            ErrorLog.error(this, " setWhiteColorBalance: ", ex, ex);
        }

        wire.send("updateWhiteColorBalance", data);
    }

    @Override
    public void setHue(float value, Cell cell) {

        Wire wire = this.wire;
        if (wire == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("level", value);
            if (cell != null) {
                data.put("group", cell.groupId);
            }
        } catch (JSONException ex) {
            ErrorLog.error(this, " setWhite: ", ex, ex);
        }

        // The value goes out as level in an updateWhite message.
        wire.send("updateWhite", data);
    }

    @Override
    public void setSaturation(float value, Cell cell) {

        Wire wire = this.wire;
        if (wire == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("level", value);
            if (cell != null) {
                data.put("group", cell.groupId);
            }
        } catch (JSONException ex) {
            ErrorLog.error(this, " setVertical: ", ex, ex);
        }

        // The value goes out as level in an updateVertical message.
        wire.send("updateVertical", data);
    }

    @Override
    public void setPosition(float level, float min, float max, Unit unit) {

        Wire wire = this.wire;
        if (wire == null) {
            return;
        }
        // Without a unit nothing is sent; level, min and max are passed on unchanged.
        if (unit == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("unit", unit.deviceId);
            data.put("level", level);
            data.put("min", min);
            data.put("max", max);
        } catch (JSONException ex) {
            ErrorLog.error(this, " updateUnit: ", ex, ex);
        }

        wire.send("setPhysicalLevel", data);
    }

    @Override
    public void onMessage(Parameter param, Unit unit) {

        Wire wire = this.wire;
        if (wire == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("unit", unit.deviceId);
            data.put("tag", param.tag);
        } catch (JSONException ex) {
            ErrorLog.error(this, " getValueForParameter: ", ex, ex);
        }

        // Asks for the value of the parameter's tag on the unit.
        wire.send("getParameter", data);
    }

    @Override
    public void onCommand(SensorControl control, Unit unit) {

        Wire wire = this.wire;
        if (wire == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("unit", unit.deviceId);
            data.put("tag", control.tag);
        } catch (JSONException ex) {
            ErrorLog.error(this, " getValueForSensor: ", ex, ex);
        }

        // Asks for the sensor control's tag on the unit.
        wire.send("getSensor", data);
    }

    @Override
    public void onRaw(Parameter param, byte[] bytes, Unit unit) {

        Wire wire = this.wire;
        if (wire == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("unit", unit.deviceId);
            data.put("tag", param.tag);
            // The raw bytes are encoded to a string with UiUtils.encodeBytes and sent under value.
            data.put("value", UiUtils.encodeBytes(bytes));
        } catch (JSONException ex) {
            ErrorLog.error(this, " setValueForParameter: ", ex, ex);
        }

        wire.send("setParameter", data);
    }

    public final JSONObject stateRecordToPayload(PendingChange change) {

        JSONObject result = new JSONObject();
        // Returns null when the change, its unit or its values is missing; callers skip null
        // records.
        if (change == null || change.unit == null || change.values == null) {
            return null;
        }
        try {
            result.put("unit", change.unit.deviceId);
            result.put("state", change.values.toHexString());
            // A change with no scene sends scene 0.
            result.put("scene", change.effect != null ? change.effect.sceneId : 0);
        } catch (JSONException ex) {
            ErrorLog.error(this, " stateRecordToPayload: ", ex, ex);
            return null;
        }
        return result;
    }
}
