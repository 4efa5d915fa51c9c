/*
 * Keeps one socket connection per domain to a cloud bridge whose ws or wss URI comes from the
 * domain's cloud connector, unless a URI was fixed at construction, and follows an Android
 * lifecycle. onStart re-resolves the URI and starts a task that repeats every 4 seconds. onStop
 * closes the socket, drops every wire and cancels the timer, unless the domain has a connecting
 * network. openWire numbers and records a wire, then calls connect, which creates a socket only
 * when none exists. The socket field is swapped under this object's monitor, while connecting and
 * closing are posted to ThrottledUpdater.handler.
 */
package veldenia.ambi.gateway.remote;



import model.Network2;
import check.ConnectTask;
import app.notification.style.DelayedAction;

import app.log.DeviceLog;

import app.tasks.DispatchTask;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycle;


import socket.SocketClient;
import app.foreign.Wire;

import app.model.ThrottledUpdater;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.PayloadHolder;

import veldenia.ambi.util.UiUtils;

import errors.ErrorLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONObject;

public class CloudStream implements DefaultLifecycleObserver {
    public final Domain domain;
    public final URI fixedUri;
    /**
     * Last id handed out; openWire increments it before use, so the first wire gets 1, and onStop
     * does not reset it even though it clears wires.
     */
    public int nextWireId;
    public int retryCount;
    public SocketClient socket;
    public long startTime;
    public Timer timer;
    public DispatchTask timerTask;
    public URI uri;
    public final ArrayList wires = new ArrayList();
    public long pingTime = 0;

    /**
     * A non-null uri is always used as given; with null, resolveUri derives one now and again on
     * each onStart, so a changed serverIndex is picked up on restart.
     */
    public CloudStream(Lifecycle lifecycle, Domain domain, URI uri) {
        this.domain = domain;
        this.fixedUri = uri;
        resolveUri();
        lifecycle.addObserver(this);
    }

    /**
     * Ties the stream to the activity's lifecycle, so it starts and stops with it; a stream that
     * already follows it is left as it is.
     */
    public final void attach(Casa casa) {
        casa.getLifecycle().addObserver(this);
    }

    /**
     * Detaches the socket under the lock so a later connect() sees null and may build a new one,
     * then hands the old client to a DelayedAction posted outside the lock; with no socket it does
     * nothing.
     */
    public final void closeSocket() {
        SocketClient socketClient;
        synchronized (this) {
            socketClient = this.socket;
            if (socketClient != null) {
                this.socket = null;
            } else {
                socketClient = null;
            }
        }
        if (socketClient != null) {
            ThrottledUpdater.handler.post(new DelayedAction(23, socketClient));
        }
    }

    public final void resolveUri() {
        URI uri = this.fixedUri;
        if (uri == null) {
            Domain domain = this.domain;
            CloudConnector cloudConnector = domain.cloudConnector;
            String str = cloudConnector.baseUrls[cloudConnector.serverIndex];
            if (str.startsWith("http")) {
                str = "ws" + str.substring(4);
            }
            try {
                // The first two servers use a "bridge." host prefix, the others a "/bridge/" path.
                if (domain.cloudConnector.serverIndex < 2) {
                    int indexOf = str.indexOf("://") + 3;
                    uri = new URI(str.substring(0, indexOf) + "bridge." + str.substring(indexOf));
                } else {
                    uri = new URI(str + "/bridge/");
                }
                this.uri = uri;
                DeviceLog.info(this + " m_uri=" + this.uri);
                return;
            } catch (URISyntaxException e) {
                DeviceLog.error(this + " creating uri:" + e, e);
                return;
            }
        }
        this.uri = uri;
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
        DeviceLog.info(this + " onStop");
        // While the domain still has a connecting network, the socket, wires and timer all stay up
        // across the stop.
        if (!this.domain.hasConnectingNetwork()) {
            closeSocket();
            this.wires.clear();
            DeviceLog.info(this + " stopTimer " + this.timer);
            if (this.timerTask != null) {
                this.timerTask.cancel();
                this.timerTask = null;
            }
            // A cancelled java.util.Timer cannot schedule again, so it is nulled for onStart to
            // create a fresh one.
            if (this.timer != null) {
                this.timer.purge();
                this.timer.cancel();
                this.timer = null;
            }
        }
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
        DeviceLog.info(this + " onStart");
        this.startTime = System.currentTimeMillis();
        resolveUri();
        // Only one timer at a time: the DispatchTask runs at once and then every 4000 ms until
        // onStop cancels it; a second onStart without a stop only re-resolves the URI.
        if (this.timer == null) {
            this.timer = new Timer();
            DispatchTask dispatchTask = new DispatchTask(19, this);
            this.timerTask = dispatchTask;
            this.timer.schedule(dispatchTask, 0L, 4000L);
            DeviceLog.info(this + " start timer " + this.timer);
        }
    }

    public final void connect() {
        SocketClient socketClient;
        synchronized (this) {
            // Creating at most one socket makes repeated calls, such as one per openWire,
            // harmless; each new socket starts with retryCount 0.
            if (this.socket == null) {
                this.retryCount = 0;
                SocketClient socketClient2 = new SocketClient(this, this.uri);
                this.socket = socketClient2;
                socketClient = socketClient2;
            } else {
                socketClient = null;
            }
        }
        if (socketClient != null) {
            ThrottledUpdater.handler.post(new ConnectTask(13, this, socketClient, false));
        }
    }

    public final void sendTelegram(PayloadHolder payloadHolder) {
        // Ping telegrams skip the log line; the payload must be a JSONObject or the cast throws
        // ClassCastException.
        if (!"ping".equals(((JSONObject) payloadHolder.payload).optString("method", null))) {
            DeviceLog.info("sendTelegram: " + payloadHolder);
        }
        byte[] bytes = ((JSONObject) payloadHolder.payload).toString().getBytes(StandardCharsets.UTF_8);
        // When the socket is not ready the telegram is dropped without error; a send failure is
        // reported, not thrown.
        if (bytes != null && isOpen()) {
            try {
                this.socket.send(bytes);
            } catch (Exception e) {
                ErrorLog.report("sendTelegram failed ", e, e);
            }
        }
    }

    public final Wire openWire(Network2 network, int mode) {
        Wire wire = new Wire(this, network, mode);
        int i2 = this.nextWireId + 1;
        this.nextWireId = i2;
        wire.wireId = i2;
        this.wires.add(wire);
        DeviceLog.info(this + " openWire " + wire);
        // A wire gets its open message here only when the socket is already ready and the session
        // tag has text; otherwise connect() below just makes sure a socket is being set up.
        if (isOpen()) {
            Domain domain = this.domain;
            if (UiUtils.hasText(domain.sessionTag)) {
                wire.sendOpen(domain.sessionTag);
            }
        }
        connect();
        return wire;
    }

    /**
     * Synchronized to read the socket under the same lock as connect and closeSocket; false when
     * there is no socket or its connection is not ready.
     */
    public final synchronized boolean isOpen() {
        SocketClient socketClient = this.socket;
        if (socketClient != null) {
            return socketClient.connection.isReady();
        }
        return false;
    }
}
