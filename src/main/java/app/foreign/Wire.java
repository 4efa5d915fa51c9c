/*
 * Represents one channel on a cloud stream, identified by a wire id and a type; toString names
 * type 2 as frontend and 1 as backend. Every outgoing message goes through send, which stamps the
 * wire id into the payload and hands it to the stream. sendOpen sends the open handshake and then
 * notifies the listener. close sends the close message and removes the wire from the stream, and
 * dispatch passes incoming telegrams to the listener.
 */
package app.foreign;


import model.Network2;
import veldenia.ambi.gateway.remote.CloudStream;
import veldenia.ambi.pages.PayloadHolder;

import types.ControlTypes;
import app.model.UserAccount;

import app.log.DeviceLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Wire {

    public final CloudStream stream;
    public final Network2 network;
    public final int type;
    /**
     * Starts true; close flips it, so the close sequence runs at most once.
     */
    public boolean opened;
    public int wireId;
    /**
     * Optional; with none set, dispatch drops telegrams and sendOpen skips its notification.
     */
    public WireListener listener;

    public Wire(CloudStream stream, Network2 network, int type) {

        this.stream = stream;
        this.network = network;
        this.type = type;
        this.wireId = 0;
        this.opened = true;
    }

    @Override
    public final String toString() {

        String name = "null";
        switch (this.type) {
            case 2:
                name = "WireTypeFrontend";
                break;
            case 1:
                name = "WireTypeBackend";
                break;
        }
        return "wireid=" + this.wireId + " opened=" + this.opened + " type=" + name + " network=" + this.network.name;
    }

    /**
     * A missing network session or user session is sent as an empty string. The listener is
     * notified right after the open message is handed to the stream. A JSON failure logs and
     * returns without sending or notifying.
     */
    public void sendOpen(String token) {

        JSONObject args = new JSONObject();
        Network2 network = this.network;

        DeviceLog.info(this + " sendOpen");

        try {
            args.put("wire", this.wireId);
            args.put("session", network.session != null ? network.session : "");
            UserAccount account = network.domain.user;
            String userSession = account != null ? account.session : null;
            args.put("userSession", userSession != null ? userSession : "");
            args.put("type", ControlTypes.nameOf(this.type));
            args.put("token", token);
            args.put("id", network.id);
        } catch (JSONException ex) {
            DeviceLog.error(this + " sendOpen: " + ex, ex);
            return;
        }
        send("open", args);

        WireListener listener = this.listener;
        if (listener != null) {
            listener.onOpened(this);
        }
    }

    public void sendClose() {

        JSONObject data = new JSONObject();
        try {
            data.put("wire", this.wireId);
        } catch (JSONException ex) {
            DeviceLog.error(this + " sendClose: " + ex, ex);
            return;
        }
        send("close", data);
    }

    public final void close() {

        if (this.opened) {
            this.opened = false;
            sendClose();
            CloudStream stream = this.stream;
            DeviceLog.info(stream + " closeWire " + this);
            // The stream's startTime is also set to the current time on every first close.
            stream.wires.remove(this);
            stream.startTime = System.currentTimeMillis();
        }
    }

    public void dispatch(PayloadHolder telegram) {

        WireListener currentListener = this.listener;
        if (currentListener == null) {
            return;
        }
        currentListener.onMessage(telegram, this);
    }

    public final void send(String method, JSONObject payload) {

        PayloadHolder telegram = new PayloadHolder(21);
        // A null payload keeps the holder's own payload, which is then cast to JSONObject; the
        // wire key overwrites any wire value already present.
        if (payload != null) {
            telegram.payload = payload;
        }
        int wireId = this.wireId;
        try {
            ((JSONObject) telegram.payload).put("wire", wireId);
        } catch (JSONException ex) {
            DeviceLog.error(telegram + " setWire: " + ex, ex);
        }
        telegram.setMethod(method);
        this.stream.sendTelegram(telegram);
    }
}
