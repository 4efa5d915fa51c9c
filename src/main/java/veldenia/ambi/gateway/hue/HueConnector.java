/*
 * Finds Philips Hue bridges on the local network, keeps them in a shared list and pairs each with
 * the domain's networks for the bridge's MAC address. Discovery uses an HTTP request to a
 * discovery URL when Wi-Fi is connected, plus NsdManager callbacks that pass a matching
 * "_hue._tcp." service to a HueResolveListener. onBridgeFound adds a bridge once per MAC and
 * copies it for each extra matching network. When no network matches, or discovery was forced, it
 * sends a GET for network/macs/<mac> through the domain's CloudConnector. onStart starts a 1500 ms
 * poll timer and discovery; onStop stops both and detaches and drops the bridges.
 */
package veldenia.ambi.gateway.hue;


import model.Network2;
import app.actions.ActionDispatcher;
import app.constants.ServerConfig;

import app.notification.style.DelayedAction;

import app.log.DeviceLog;

import app.tasks.DispatchTask;

import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.cloud.network.CloudRequest;
import app.cloud.network.ResponseHandler;

import app.hue.HueGateway;
import app.hue.HueResolveListener;

import app.model.ThrottledUpdater;
import app.model.Vendor;
import app.model.VendorInfoPair;

import text.StringFormat;
import errors.ErrorLog;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.CallbackAdapter;
import veldenia.ambi.pages.PayloadHolder;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HueConnector implements DefaultLifecycleObserver, NsdManager.DiscoveryListener {

    public final Domain domain;
    public final NsdManager nsdManager;
    /**
     * Raw list of HueGateway shared across threads; every access in this class synchronizes on the
     * list itself, and copyBridges gives callers a snapshot taken under that lock.
     */
    public final ArrayList bridges = new ArrayList();

    /**
     * Set by onDiscoveryStarted and cleared by onDiscoveryStopped; stopDiscovery calls
     * stopServiceDiscovery only while it is true.
     */
    public boolean discovering;
    public boolean started;

    /**
     * A cancelled java.util.Timer or TimerTask can't be scheduled again, so onStop nulls both and
     * onStart builds new ones.
     */
    public Timer pollTimer;
    public DispatchTask pollTask;
    /**
     * The single NSD service being resolved; while it is set, further matching services are
     * ignored.
     */
    public NsdServiceInfo foundService;
    /**
     * Pending 5000 ms timeout from startMeetHueDiscovery; non-null means one is already queued on
     * ThrottledUpdater.handler.
     */
    public DelayedAction timeoutTask;

    /**
     * Once set by startMeetHueDiscovery(true), onBridgeFound also sends the MAC request for
     * bridges whose MAC already matches a network.
     */
    public boolean forceDiscovery;

    public HueConnector(Lifecycle lifecycle, Domain domain, NsdManager nsdManager, VendorInfoPair vendorInfoPair) {

        this.domain = domain;
        this.nsdManager = nsdManager;
        this.hardwareType = vendorInfoPair.vendor;
        this.started = false;
        this.forceDiscovery = false;
        lifecycle.addObserver(this);
    }

    public final Vendor hardwareType;

    @Override
    public final void onDiscoveryStarted(String foo) {
        this.discovering = true;
    }

    /**
     * A MAC already in the list returns at once. Example: a new bridge whose MAC matches three
     * networks is added once and bound to the first network. Two more HueGateway objects with the
     * same MAC and base URL are added for the other two, so the list grows by three.
     */
    public final void onBridgeFound(HueGateway gw) {

        synchronized (this.bridges) {
            for (HueGateway old : (ArrayList<HueGateway>) this.bridges) {
                if (old.mac.equals(gw.mac)) {
                    return;
                }
            }
            this.bridges.add(gw);
        }

        HueGateway tmp = null;
        ArrayList<Network2> devices = this.domain.findNetworksByDevice(gw.mac);
        if (!devices.isEmpty()) {
            for (Network2 network : devices) {
                if (tmp == null) {
                    tmp = gw;
                } else {
                    tmp = new HueGateway(this, gw.mac, gw.baseUrl);
                    synchronized (this.bridges) {
                        this.bridges.add(tmp);
                    }
                }
                tmp.setNetwork(network);
            }
        }
        DeviceLog.info(this + "found " + gw.mac + " at " + gw.baseUrl
                + " force=" + this.forceDiscovery
                + " size=" + devices.size());
        // The CallbackAdapter keeps gw for the reply, and requestInFlight is set on the
        // CloudConnector before the request goes out.
        if (devices.isEmpty() || this.forceDiscovery) {
            CloudConnector cloudConnector = this.domain.cloudConnector;
            CallbackAdapter resultCallback = new CallbackAdapter(this, 16, gw);
            cloudConnector.requestInFlight = true;
            String path = StringFormat.concat("network/macs/", gw.mac);
            cloudConnector.request(path, ErrorLog.concat("resolveNetworkByMAC ", path, ": "), null, false, "GET", null, 3, new ResponseHandler(cloudConnector, resultCallback, 2));
        }
    }

    /**
     * The force flag is recorded even when the method then returns because Hue is unavailable,
     * Wi-Fi isn't connected or the domain is closing.
     */
    public final void startMeetHueDiscovery(boolean force) {

        if (force) {
            this.forceDiscovery = true;
        }

        Domain domain = this.domain;
        if (!domain.isHueAvailable()) {
            return;
        } else {
            // Type 1 is ConnectivityManager.TYPE_WIFI, so a connected cellular or Ethernet network
            // alone doesn't start discovery.
            NetworkInfo wifiInfo = domain.cloudConnector.connectivityManager.getNetworkInfo(1);
            if (wifiInfo != null) {
                if (wifiInfo.isConnected() && !domain.closing) {
                    try {
                        URL url = new URL(domain.hueDiscoveryUrl != null ? domain.hueDiscoveryUrl : ServerConfig.hueDiscoveryUrl);
                        CloudRequest request = new CloudRequest(url, null);
                        request.offline = true;
                        request.method = "GET";
                        request.setEmptyBody();
                        request.responseHandler = new ActionDispatcher(28, this);
                        request.errorCallback = new PayloadHolder(19, this);
                        request.start();
                    } catch (Exception e) {
                        DeviceLog.error(this + "startMeetHUEDiscovery " + e, e);
                    }

                    // Scheduled even when building or starting the request threw, and only if none
                    // is pending, so repeated calls within 5000 ms leave one timeout;
                    // stopDiscovery removes it.
                    if (this.timeoutTask == null) {
                        DelayedAction timeoutHelper = new DelayedAction(21, this);
                        Handler handler = ThrottledUpdater.handler;
                        handler.postDelayed(timeoutHelper, 5000);
                        this.timeoutTask = timeoutHelper;
                    }
                }
            }
        }
    }

    /**
     * Writes "hueGateways" as an array of each bridge's own diagnostics, built under the list
     * lock; on a JSONException the key is left out and the error logged.
     */
    public final void buildDiagnostics(JSONObject jsonObject) {

        try {
            JSONArray bridges = new JSONArray();
            synchronized (this.bridges) {
                for (HueGateway gw : (ArrayList<HueGateway>) this.bridges) {
                    bridges.put(gw.buildDiagnostics());
                }
            }
            jsonObject.put("hueGateways", bridges);

        } catch (JSONException e) {
            DeviceLog.error(this + " buildDiagnostics " + e, e);
        }
    }

    public final ArrayList<HueGateway> copyBridges() {
        synchronized (this.bridges) {
            return new ArrayList<>(this.bridges);
        }
    }

    /**
     * Tridonic and Sylvania hardware disable both the onStop and onStart handling.
     */
    public final boolean supportsDiscovery() {
        Vendor tridonic = Vendor.Tridonic;
        return this.hardwareType != tridonic
                && this.hardwareType != Vendor.Sylvania;
    }

    /**
     * Leaves the discovering flag for onDiscoveryStopped to clear, and removes any pending timeout
     * so it can't fire after discovery ends.
     */
    public final void stopDiscovery() {

        DeviceLog.info(this + "stopDiscovery");
        if (this.discovering) {
            this.nsdManager.stopServiceDiscovery(this);
        }
        if (this.timeoutTask != null) {
            ThrottledUpdater.handler.removeCallbacks(this.timeoutTask);
            this.timeoutTask = null;
        }
    }

    @Override
    public final void onDiscoveryStopped(String foo) {
        this.discovering = false;
    }

    @Override
    public final void onServiceFound(NsdServiceInfo service) {

        // Services are filtered by name, then by type, and only while foundService is empty, so
        // only one service is resolved at a time.
        if (!service.getServiceName().contains("Philips Hue")) {
            return;
        }

        if (service.getServiceType().equals("_hue._tcp.") && this.foundService == null) {
            foundService = service;
            HueResolveListener hueResolveListener = new HueResolveListener(this);
            this.nsdManager.resolveService(service, hueResolveListener);
        }
    }

    @Override
    public final void onServiceLost(NsdServiceInfo foo) {
        // Clears the held service whichever service was lost, so the next match can be resolved.
        this.foundService = null;
    }

    /**
     * Both failure callbacks route to stopDiscovery, which also drops the pending timeout.
     */
    @Override
    public final void onStartDiscoveryFailed(String foo, int bar) {
        stopDiscovery();
    }

    @Override
    public final void onStopDiscoveryFailed(String foo, int bar) {
        stopDiscovery();
    }

    /**
     * Returns early while the domain has a connecting network, leaving timer, discovery and
     * bridges untouched.
     */
    @Override
    public final void onStop(LifecycleOwner foo) {

        if (this.domain.hasConnectingNetwork()) {
            return;
        }

        if (!this.supportsDiscovery()) {
            return;
        }

        // purge and cancel end the timer's thread and queued task; nulling the fields lets
        // onStart's null check build new ones.
        if (this.pollTimer != null) {
            if (this.pollTask != null) {
                this.pollTask.cancel();
                this.pollTask = null;
            }
            this.pollTimer.purge();
            this.pollTimer.cancel();
            this.pollTimer = null;
        }

        this.stopDiscovery();

        Domain dom = this.domain;
        // When the domain is closing, bridges are neither detached nor cleared.
        if (dom.closing) {
            return;
        }

        ArrayList copy;
        synchronized (this.bridges) {
            copy = new ArrayList(this.bridges);
        }

        // onDetach runs on a snapshot outside the lock, and the list is cleared afterwards under
        // the lock.
        Iterator iterator = copy.iterator();

        while (iterator.hasNext()) {
            HueGateway gw = (HueGateway) iterator.next();
            gw.onDetach();
        }

        synchronized (this.bridges) {
            this.bridges.clear();
        }

    }

    @Override
    public final void onStart(LifecycleOwner foo) {

        if (!this.supportsDiscovery()) {
            return;
        }

        Domain domain = this.domain;
        // Polls only when the domain isn't closing and no timer exists, so repeated onStart calls
        // don't stack timers; the task runs at once and then at fixed delays of 1500 ms.
        if (!domain.closing && this.pollTimer == null) {
            this.pollTimer = new Timer();
            DispatchTask task = new DispatchTask(18, this);
            this.pollTask = task;
            this.pollTimer.schedule(this.pollTask, 0L, 1500L);
        }

        // Runs on every start, even while closing, since startMeetHueDiscovery checks closing
        // itself.
        this.startMeetHueDiscovery(false);

        Iterator iterator = this.copyBridges().iterator();

        // Iterates a copyBridges snapshot, so dirty is reset on each bridge without holding the
        // list lock.
        while (iterator.hasNext()) {
            HueGateway gw = (HueGateway) iterator.next();
            gw.dirty = false;
        }
    }
}
