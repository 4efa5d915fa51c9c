/*
 * Bridges one lighting network to a remote backend over a Wire session opened from a CloudStream.
 * open resolves the current network instance, opens the wire and registers as its listener.
 * onOpened then pushes every unit's state, and later unit-state and parameter changes go out as
 * "unitChanged" and "parameterChanged". Incoming messages are routed by their "method" field to a
 * NetworkActionHandler, and callbacks such as ReadMemoryCallback and ServiceActionCommand report
 * back through sendDaliResponse, sendLog and applyTag. Every send is skipped while session is
 * null, and close clears both the session and the snapshot cache.
 */
package app.foreign;


import model.Network2;
import android.util.SparseArray;

import app.ble.Command;
import app.ble.FunctionCode;
import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.FirmwareUpdater;
import app.log.DeviceLog;
import app.model.ChangeEvent;
import app.model.Unit;
import app.model.UnitDetails;
import errors.ErrorLog;

import veldenia.ambi.gateway.remote.CloudStream;
import veldenia.ambi.pages.EmptyEventListener;
import veldenia.ambi.pages.PayloadHolder;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendGateway extends EmptyEventListener implements WireListener {

    /**
     * Open connection to the backend, or null when closed. open sets it and close clears it.
     */
    public Wire session;
    /**
     * Network this gateway serves. open may replace it with the instance found by uuid, and units
     * or events from any other instance are ignored.
     */
    public Network2 network;
    public final Casa app;
    public CloudStream cloudStream;
    /**
     * Last UnitSnapshot sent for each unit id, used by onDimmerUpdated to skip unchanged units;
     * close empties it.
     */
    public final SparseArray unitStates;
    /**
     * Maps a request's "method" name to a NetworkActionHandler built with its numeric code.
     * onMessage ignores names that are not in this table.
     */
    public final HashMap handlers;
    public BackendGateway(CloudStream cloudStream, Network2 network) {
        this.network = network;
        Casa app = network.domain.casa;
        this.app = app;
        this.cloudStream = cloudStream;
        this.unitStates = new SparseArray();
        HashMap h = new HashMap();

        h.put("clearOverheat", new NetworkActionHandler(this, 10));
        h.put("updateLevel", new NetworkActionHandler(this, 2));
        h.put("updateColor", new NetworkActionHandler(this, 8));
        h.put("updateTemp", new NetworkActionHandler(this, 9));
        h.put("updateVertical", new NetworkActionHandler(this, 11));
        h.put("updateWhite", new NetworkActionHandler(this, 12));
        h.put("updateWhiteColorBalance", new NetworkActionHandler(this, 13));
        h.put("updateScene", new NetworkActionHandler(this, 14));
        h.put("updateUnit", new NetworkActionHandler(this, 15));
        h.put("updateUnits", new NetworkActionHandler(this, 16));
        h.put("setPhysicalLevel", new NetworkActionHandler(this, 17));
        h.put("networkUpdated", new NetworkActionHandler(this, 18));
        h.put("getParameter", new NetworkActionHandler(this, 19));
        h.put("setParameter", new NetworkActionHandler(this, 20));
        h.put("getSensor", new NetworkActionHandler(this, 21));
        h.put("resumeAutomation", new NetworkActionHandler(this, 22));
        h.put("activatePulse", new NetworkActionHandler(this, 23));
        h.put("activateTimers", new NetworkActionHandler(this, 24));
        h.put("restartNetwork", new NetworkActionHandler(this, 0));
        h.put("createScene", new NetworkActionHandler(this, 1));
        h.put("deleteScene", new NetworkActionHandler(this, 3));
        h.put("getLuminaires", new NetworkActionHandler(this, 4));
        h.put("getScenes", new NetworkActionHandler(this, 5));
        h.put("serviceAction", new NetworkActionHandler(this, 6));
        h.put("daliAction", new NetworkActionHandler(this, 7));

        this.handlers = h;
    }

    /**
     * Appends a JSON value to buf. Arrays are flattened recursively in order, and strings are
     * converted by UiUtils.parseBytes. An Integer is written as a 2-byte short in the buffer's
     * byte order, keeping only its low 16 bits, so 70000 becomes 4464. Any other type, such as
     * Long, Double or Boolean, adds nothing. A full buffer makes ByteBuffer throw
     * BufferOverflowException.
     */
    public static void encodeValue(ByteBuffer buf, Object val) throws JSONException {
        if (val instanceof JSONArray) {
            JSONArray arr = (JSONArray) val;
            int len = arr.length();
            for (int j = 0; j < len; j++) {
                encodeValue(buf, arr.get(j));
            }
        } else if (val instanceof String) {
            buf.put(UiUtils.parseBytes((String) val));
        } else if (val instanceof Integer) {
            buf.putShort((short)(((Integer) val).intValue() & 0xFFFF));
        }
    }

    /**
     * "op" is required, and getInt throws if it is absent. "u" defaults to 1, so the command is
     * unicast (exclusive) unless u is 0. "r" is the retry count, none by default. The timeout is always 3000 ms.
     */
    public static Command parseCommand(JSONObject json) throws JSONException {
        Command cmd = new Command();
        cmd.function = FunctionCode.fromCode(json.getInt("op"));
        cmd.payload = UiUtils.parseBytes(json.optString("p"));
        cmd.exclusive = json.optInt("u", 1) != 0;
        cmd.retries = json.optInt("r", 0);
        cmd.setTimeout(3000L);
        return cmd;
    }


    /** Unit state changes (listener code 13) reach the backend as dimmer updates. */
    @Override
    public void onUnitStateChanged(Unit unit) {
        onDimmerUpdated(unit);
    }

    /** Parameter changes (listener code 14) reach the backend as events. */
    @Override
    public void onChange(ChangeEvent event) {
        onEventReceived(event);
    }

    /**
     * Sends a unit's state, deduplicated through unitStates: an unchanged snapshot is sent again
     * only when it carries pending details. Calls without a session, and units of other networks,
     * are ignored.
     */
    public void onDimmerUpdated(Unit dimmer) {
        Wire session = this.session;
        if (session == null || dimmer == null)
            return;
        Network2 dimmerNet = dimmer.context;
        if (dimmerNet != network)
            return;
        UnitSnapshot snapshot = new UnitSnapshot(dimmer);

        UnitDetails details = dimmer.getDetails();

        boolean pending = details != null && details.pendingCommit;

        // Details are attached only while a commit is pending and the unit is online; otherwise
        // the payload carries none.
        if (!pending || !dimmer.online) {
            details = null;
        }

        // Example: a second call for unit 5 with identical state and no pending details returns
        // here without sending. If its details became pending, the same snapshot is sent again
        // together with them.
        UnitSnapshot cached = (UnitSnapshot) unitStates.get(snapshot.unitId);
        if (snapshot.equals(cached)) {
            if (details == null)
                return;
        } else {
            unitStates.put(snapshot.unitId, snapshot);
        }

        session.send("unitChanged", snapshot.asPayload(details));

        // Once the details have been sent, their commit is queued with UiUtils.schedule as
        // UnitTask kind 0. Offline units had their details dropped above, so they never commit
        // here.
        if (pending && details != null) {
            Casa app = this.app;
            UnitTask task = new UnitTask(details, 0);
            UiUtils.schedule(0, app, task);
        }
    }

    /**
     * Wires other than the current session are ignored. Each unit's details are marked dirty
     * before onDimmerUpdated pushes that unit's snapshot.
     */
    @Override
    public void onOpened(Wire active) {
        if (active != session) {
            return;
        }
        ArrayList dimmers = network.getUnits();
        for (int i = 0; i < dimmers.size(); ++i) {
            Unit d = (Unit) dimmers.get(i);
            UnitDetails details = d.getDetails();
            if (details != null) {
                details.markDirty(false, true);
            }
            onDimmerUpdated(d);
        }
    }

    /**
     * Routes a backend request by its "method" field. A missing method gives null, which finds no
     * handler, so that request is dropped like any unknown name. Only requests that reach a
     * handler are logged.
     */
    @Override
    public final void onMessage(PayloadHolder request, Wire from) {
        if (from == null) {
            return;
        }
        String method = ((JSONObject) request.payload).optString("method", null);
        NetworkActionHandler handler = (NetworkActionHandler) handlers.get(method);
        if (handler == null) {
            return;
        }
        DeviceLog.info(this + " received " + request);
        handler.execute(request);
    }
    /**
     * Does nothing when no session is open. Otherwise it stops listening to the network, closes
     * the wire and forgets the cached snapshots, so the next onOpened starts from an empty cache.
     */
    public void close() {
        Wire session;
        if ((session = this.session) != null) {
            ErrorLog.log(new StringBuilder().append(this).append(" close "), this.network);
            this.network.removeListener(this);
            session.close();
            this.session = null;
            this.unitStates.clear();
        }

    }

    /**
     * Hands str to the updater as its token and then starts the updater. A plain "abc" only sets
     * the token, while "!!abc" also sets the domain's service tag. str must not be null, since
     * startsWith is called on it.
     */
    public final void applyTag(FirmwareUpdater updater, String str) {

        // A "!!" prefix is stripped and the rest (null if empty) is also handed to the domain
        if (str.startsWith("!!")) {
            str = str.substring(2);
            if (str.length() == 0) {
                str = null;
            }
            app.domain.setServiceTag(str);
        }
        updater.token = str;
        updater.start();
    }
    /**
     * Opens at most one session. It returns without opening if a session exists, if no CloudStream
     * is set, or if the network has no id.
     */
    public void open() {
        Wire session = this.session;
        if (session != null) {
            return;
        }
        CloudStream stream = this.cloudStream;
        if (stream == null) {
            return;
        }
        if (network.id != null) {

            // Looks the network up again by uuid so the session binds to the instance the domain
            // now holds. A null result keeps the current instance.
            Network2 match = app.domain.findOrCreateNetwork(network.uuid, false);

            if (match != null) {
                if (this.network != match) {

                    DeviceLog.info("NETWORK instance changed!!! " + this.network + " --> " + match);
                    this.network = match;
                }
            }
            ErrorLog.log(new StringBuilder().append(this).append(" open "), this.network);

            session = cloudStream.openWire(this.network, 1);

            // The session is stored before dispatchEvent, so change callbacks already see an open
            // session.
            this.session = session;

            // Makes this wire's onOpened and onMessage calls arrive here, where onOpened compares
            // the wire against the session that is already stored.
            session.listener = this;

            this.network.dispatchEvent(this);
        }
    }

    /**
     * Sends one parameter change with the unit's deviceId, tag and value. Events for units of
     * other networks are dropped, and a JSON failure is logged and nothing is sent.
     */
    public void onEventReceived(ChangeEvent event) {
        Unit unit = event.unit;
        Wire session = this.session;
        if (session == null) {
            return;
        }
        if (unit.context != network) {
            return;
        }

        JSONObject payload = new JSONObject();
        try {
            payload.put("unit", unit.deviceId);
            payload.put("tag", event.tag);
            payload.put("value", event.value);

        } catch (JSONException e) {
            DeviceLog.error(this + " parameterValueChanged: " + e, e);
            return;
        }

        session.send("parameterChanged", payload);

    }

    /**
     * Answers a daliAction request with a "DALI-RSP" message. It echoes the request's "unit",
     * returns its "execute" text as "query", and adds both DaliRequest buffers rendered by
     * UiUtils.formatBytes. Callers must put "execute" into the request first, as
     * ReadMemoryCallback does.
     */
    public final void sendDaliResponse(PayloadHolder loadMessageTask, DaliRequest callback) {
        if (this.session == null) {
            return;
        }
        JSONObject request = (JSONObject) loadMessageTask.payload;
        JSONObject payload;
        try {
            payload = new JSONObject()
                    .put("message", "DALI-RSP")
                    .put("errorMessage", "")
                    .put("unit", request.opt("unit"))
                    .put("query", request.opt("execute"))
                    .put("result", UiUtils.formatBytes(callback.requestBuffer.toByteArray2()))
                    .put("errors", UiUtils.formatBytes(callback.responseBuffer.toByteArray2()));
        } catch (JSONException e) {
            e.printStackTrace();
            payload = null;
        }

        this.session.send("daliActionResponse", payload);
    }

    /**
     * Sends a line of text to the backend as "networkLog". Nothing is sent when closed or when the
     * JSON cannot be built.
     */
    public final void sendLog(String message) {
        if (this.session == null) {
            return;
        }

        JSONObject payload = new JSONObject();
        try {
            payload.put("message", message);
        } catch (JSONException e) {
            return;
        }

        this.session.send("networkLog", payload);
    }

    /**
     * Constant prefix for this class's log lines.
     */
    @Override
    public final String toString() {
        return "BackendGateway: ";
    }
}
