/*
 * Bridges a network's units to an external service over a CloudStream-backed wire, sending unit
 * state, parameter changes and changed sensor readings as JSON messages. open resolves or creates
 * the CloudStream from the network's external bridge setting, builds a ForeignOpen wire carrying
 * client and token, and stores it as the session with this gateway as its listener. It also gives
 * each unit an ActionConsumer device. Once the wire reports it is open, every unit's state is
 * pushed; later events and dimmer updates are forwarded only while a session exists and only for
 * units of this network. Sensor readings are compared with the last sent values per unit, and
 * pending changes schedule a delayed action.
 */
package app.foreign;


import model.Network2;
import android.net.UrlQuerySanitizer;
import android.util.SparseArray;

import app.log.DeviceLog;
import app.model.ChangeEvent;
import app.model.FixtureControl;
import app.model.Parameter;
import app.model.Unit;
import app.model.UnitDetails;
import app.notification.style.DelayedAction;
import errors.ErrorLog;
import veldenia.ambi.gateway.remote.CloudStream;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ForeignGateway extends BackendGateway {

    /**
     * Sensor change messages collected across dimmer updates; null when none are pending, and
     * reset by open and onOpened.
     */
    public JSONArray sensorChanges;

    /**
     * Keyed by unit deviceId, each entry maps a control key to the last reported Double sensor
     * value, so unchanged readings are not resent.
     */
    public final SparseArray lastSensorValues = new SparseArray();

    public ForeignGateway(final Network2 network) {
        super(null, network);
    }

    @Override
    public final void open() {
        // Already open: a second call leaves the existing session untouched.
        if (session != null) {
            return;
        }
        final Network2 n = this.network;
        if (n == null) {
            return;
        }
        CloudStream cs = this.cloudStream;
        // A stream is looked up or created only when none is cached on this gateway and the
        // network is loaded and has an id.
        if (cs == null && n.isLoaded() && n.id != null) {
            ErrorLog.appendAndLog(new StringBuilder("Foreign gateway: open "), n.name);

            final String ext = n.externalBridgeUrl;
            if (ext != null) {
                final Casa casa = n.domain.casa;
                // Streams are shared per external bridge string through the casa's cloudStreams
                // map.
                CloudStream stream = (CloudStream) casa.cloudStreams.get(ext);
                if (stream == null) {
                    String url;
                    // "@name" refers to a configured bridge whose URL is looked up
                    if (!ext.isEmpty() && ext.charAt(0) == '@') {
                        final String bridgeName = ext.substring(1);
                        final JSONObject bridges = casa.domain.foreignGateway;
                        if (bridges != null) {
                            // An empty name after '@' selects the "default" entry, so "@" reads
                            // bridges["default"] and "@home" reads bridges["home"]; a missing
                            // entry or bridgeURL leaves url null and no stream is created.
                            final JSONObject bridge = bridges.optJSONObject(bridgeName.isEmpty() ? "default" : bridgeName);
                            url = (bridge != null ? bridge.optString("bridgeURL", null) : null);
                        } else {
                            url = null;
                        }
                    } else {
                        url = ext;
                    }
                    if (url != null) {
                        stream = casa.createCloudStream(ext, url);
                        if (stream != null) {
                            stream.attach(casa);
                        }
                    }
                }
                // The result may be null, which the check below treats as having no stream.
                cs = stream;
                this.cloudStream = cs;
            }
        }
        if (cs == null) {
            DeviceLog.info(this + " open: No CloudStream");
            return;
        }
        else {
            final String net = n.externalBridgeUrl;
            String client = null, token = null;
            if (net != null) {
                // client and token are read from the query of the raw external bridge string, not
                // from the resolved URL; absent values are sent as empty strings.
                final UrlQuerySanitizer uqs = new UrlQuerySanitizer(net);
                client = uqs.getValue("client");
                token = uqs.getValue("token");
            }
            final ForeignOpen wire = new ForeignOpen(cs, n);
            final JSONObject openParams = wire.openParams;
            try {
                openParams.put("client", client == null ? "" : client);
                openParams.put("token", token == null ? "" : token);
            } catch (final JSONException e) {
                DeviceLog.error(this + " open: client,token " + e, e);
                return;
            }
            // The session is set only after the parameters are filled, so a JSON failure leaves
            // the gateway without a session and open can run again.
            session = wire;
            wire.listener = this;

            for (final Unit u : n.getUnits()) {
                u.setDevice(new ActionConsumer(u));
            }
        }
        // A new session starts with no pending or remembered sensor values.
        sensorChanges = null;
        lastSensorValues.clear();
    }

    @Override
    public final void close() {
        ErrorLog.appendAndLog(new StringBuilder("ForeignGateway closed: "), this.network == null ? null : this.network.externalBridgeUrl);
        super.close();
    }

    @Override
    public final void onOpened(final Wire wire) {
        // Ignores callbacks from a wire that is no longer the current session.
        if (wire != this.session) {
            return;
        }
        unitStates.clear();
        lastSensorValues.clear();
        sensorChanges = null;

        // Resends every unit's full state and, because the last values were just cleared, all of
        // its sensor readings.
        for (final Unit u : this.network.getUnits()) {
            onDimmerUpdated(u);
        }
    }

    @Override
    public final void onEventReceived(final ChangeEvent event) {
        final Unit u = (event == null ? null : event.unit);
        // Forwarded only while a session is open and only for units of this network.
        if (session != null && u != null && u.context == this.network) {
            final JSONObject msg = new JSONObject();
            final Parameter p = u.mode.findParameter(event.tag);
            final String name = (p == null ? null : p.localizedName());
            try {
                msg.put("unit", u.deviceId);
                msg.put("tag", event.tag);
                msg.put("param", name == null ? "" : name);
                msg.put("value", event.value);
            } catch (final JSONException e) {
                DeviceLog.error(this + " parameterValueChanged: " + e, e);
                return;
            }
            session.send("parameter", msg);
        }
    }

    @Override
    public final void onDimmerUpdated(final Unit u) {
        final Wire session = this.session;
        if (session == null || u == null || u.context != this.network) {
            return;
        }
        final UnitDetails details = u.getDetails();
        UnitSnapshot ud = new UnitSnapshot(u);
        // Details are attached only while they have a pending commit; otherwise the payload is
        // built with null.
        final JSONObject udm = ud.asPayload(details == null || !details.pendingCommit ? null : details);
        session.send("unitChanged", udm);
        JSONArray changedSensors = this.sensorChanges;
        // Sensor readings are compared only for units with a non-empty hueValues map, whose values
        // are cast to Double.
        if (this.session != null && u.context == this.network && u.hueValues != null && !u.hueValues.isEmpty()) {
            String nowStr = null;
            final Map values = u.hueValues;
            Map lastValues = (Map) this.lastSensorValues.get(u.deviceId);
            if (lastValues == null) {
                this.lastSensorValues.put(u.deviceId, lastValues = new HashMap());
            }
            for (final Object e : values.entrySet()) {
                final Object control = ((Map.Entry) e).getKey();
                final double value = (Double) ((Map.Entry) e).getValue();
                final Double lastValue = (Double) lastValues.get(control);
                // Skips values equal to the last one sent: with a last value of 0.5, a reading of
                // 0.5 sends nothing, while 0.7 sends a message and stores 0.7.
                if (lastValue != null && lastValue.doubleValue() == value) {
                    continue;
                }
                lastValues.put(control, u.hueValues.get(control));
                if (nowStr == null) {
                    // Formatted once per call, so all messages from one update share the same
                    // 14-digit timestamp.
                    nowStr = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                }
                FixtureControl fc = null;
                // Integer keys are resolved to a fixture control's key; other keys, or indexes
                // with no control, are sent in their string form.
                if (control instanceof Integer) {
                    fc = (u.mode.findControlByIndex(((Integer) control).intValue()));
                }
                final JSONObject msg = new JSONObject();
                try {
                    msg.put("unit", u.deviceId);
                    msg.put("data", (fc != null ? fc.getKey() : String.valueOf(control)));
                    msg.put("value", value);
                    msg.put("ts", nowStr);
                } catch (final JSONException ex) {
                    DeviceLog.error(this + " unitSensorsChanged: " + ex, ex);
                    // Stops the loop; messages already added are kept, and this control's new
                    // value is already stored as last sent.
                    break;
                }
                if (changedSensors == null) {
                    changedSensors = new JSONArray();
                }
                changedSensors.put(msg);
            }
        }
        // The array is stored even when nothing was added, so changes from earlier calls keep
        // accumulating until open or onOpened resets them.
        this.sensorChanges = changedSensors;
        // A DelayedAction for this gateway is scheduled on each update that leaves pending
        // changes.
        if (changedSensors != null && changedSensors.length() > 0) {
            final DelayedAction ac = new DelayedAction(24, this);
            UiUtils.schedule(600, app, ac);
        }
    }

}
