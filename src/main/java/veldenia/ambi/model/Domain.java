package veldenia.ambi.model;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.bluetooth.gatt.DoneCallback;
import app.cloud.network.ResultCallback;
import app.demo.DemoSession;
import app.device.Device;
import app.dispatch.TaskDispatcher;
import app.log.DeviceLog;
import app.log.DocumentPathResolver;
import app.model.AccessControl;
import app.model.ColorPaint;
import app.model.DeviceKey;
import app.model.DeviceTracker;
import app.model.Fixture;
import app.model.FixtureCache;
import veldenia.ambi.R;
import app.model.FirmwareGrade;
import app.model.FirmwareListener;
import app.model.FixtureStatus;
import app.model.KeyRole;
import app.model.NetworkStatus;
import app.model.NetworkType;
import app.model.SiteGroup;
import app.model.SwitchListener;
import app.model.ThrottledUpdater;
import app.model.Unit;
import app.model.UserAccount;
import app.model.Vendor;
import app.tasks.DispatchTask;
import model.Network2;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.pages.CallbackAdapter;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's state: networks, fixtures, the signed-in user, the settings, and the services shared
 * by the connectors. Settings are kept in app.plist in the data directory and each network in its
 * own place folder there. Events go out through the EventDispatcher of the base class.
 */
public final class Domain extends ThrottledUpdater implements DefaultLifecycleObserver {

    /** Shared by background scans. EnergyScan2 raises the maximum to its own task count + 1. */
    public static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(2, 6, 30L, TimeUnit.SECONDS, new SynchronousQueue<>());

    /**
     * Milliseconds between the periodic network refreshes run by refreshTimers(): each one checks
     * the gateway connections (15 s timeouts) and keeps units online within 3 s of a close.
     */
    public static final long REFRESH_PERIOD = 1_000L;

    public final Casa casa;
    public final DocumentPathResolver resolver;
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public final Handler handler2 = new Handler(Looper.getMainLooper());
    public final DeviceTracker devicePersister;

    /** Set by the CloudConnector when it is built. */
    public CloudConnector cloudConnector;

    public final ArrayList networks = new ArrayList();
    public final ArrayList fixtures = new ArrayList();
    public final HashMap fixtureCache = new HashMap();
    public final ArrayList keys = new ArrayList();
    public final HashSet ignoredAddresses = new HashSet();
    public final ArrayList intervals = new ArrayList();
    public final ArrayList palette = new ArrayList();
    public final SparseBooleanArray enabledVendors = new SparseBooleanArray();

    public UserAccount user;
    public Network2 selectedNetwork;
    public SiteGroup selectedUnits;

    /** A diagnostic snapshot is loaded: nothing is written to the data directory. */
    public boolean closing;

    public int nextNetworkId = 1;
    public int nextLocalId = 1;

    // Settings, stored in app.plist.
    public int vendorId = -1;
    public boolean bluetoothDisabled;
    public boolean deviceNotificationDisabled;
    public boolean dimmerDisabled;
    public boolean hueDisabled;
    public boolean helpDisabled;
    public boolean helpLinkEnabled;
    public boolean showFWUpdateEnabled = true;
    public boolean siteEnabled;
    public boolean preferPreviousNetwork = true;
    public boolean barcodeEnabled;
    public boolean beaconEnabled;
    public boolean betaFeaturesEnabled;
    public boolean utilityFeaturesEnabled;
    public boolean extGatewayEnabled;
    public boolean googlePlayServicesEnabled = true;
    public boolean hideBrandedTheme;
    public boolean hideDesignOfficeTheme;
    public boolean photoViewHintShown;
    public int devFeaturesEnabled;
    /** Several units connected at once (BluetoothConnector), every cell shown undimmed, debug rows and menus. */
    public boolean multi;
    public boolean showAll;
    public boolean debugEnabled;
    public boolean debugInfo;
    /** Whether the admin login is offered in the settings. */
    public boolean adminAllowed;
    /** This installation's id, sent with the remote-access open; made once and kept in app.plist. */
    public String deviceFingerprint;
    public int extraCount;
    public String preferredUiLanguage;
    public String updateChannel;
    /** The cloud server chosen in the settings (ServerConfig.siteUrls index) and the custom address of index 2. */
    public int serverIndex;
    public String serverUrl;
    /** Addresses of the Hue discovery lookup and the Rigado API; null keeps ServerConfig's. */
    public String hueDiscoveryUrl;
    public String rigadoUrl;
    public long shownMotd;
    public String shownUpgrade;
    public String adminSession;
    public String adminUsername;
    public String permissions;
    /** Push registration of this device ("fb:" + token), sent to the cloud as "token". */
    public String sessionTag;
    /** Bridge settings of foreign gateways, by network id: {bridgeURL, enabled}. */
    public JSONObject foreignGateway;

    /** Debug filter set by the "#tag" command; only units whose name holds it are handled. */
    public String pendingTag;

    // Cloud init data.
    public JSONObject initData;
    public long initCalled;
    /** Versions of the network firmware packages held (onFirmwarePackage); every fixture's least. */
    public int firmwareVersion;
    public int extendedFirmwareVersion;

    public Timer timer;
    public DispatchTask timerTask;

    public Domain(Lifecycle host, Casa casa, DocumentPathResolver resolver, EventDispatcher dispatcher) {
        super(dispatcher);
        this.casa = casa;
        this.resolver = resolver;
        this.devicePersister = new DeviceTracker(this);
        loadSettings();
        host.addObserver(this);
    }

    /** Networks and fixtures are read once the activity is created and casa.domain is set. */
    @Override
    public final void onCreate(LifecycleOwner owner) {
        if (networks.isEmpty()) {
            loadNetworks();
        }
        loadHueFixtures();
    }

    /**
     * The timer below ends with the app: a network whose export was still due (3 s after its last
     * change) is exported now, or the change would be lost with it. Exports and syncs run on the
     * shared handler thread; the app ends once none is left there (at most 5 s), so the app opened
     * again reads each network's file as its export and sync wrote it, not a half-written or
     * older one.
     */
    @Override
    public final void onDestroy(LifecycleOwner owner) {
        for (Network2 network : getNetworks()) {
            if (network.exportDueTime > 0) {
                network.onExport(null);
            }
        }
        Timer t = timer;
        if (t != null) {
            t.cancel();
            timer = null;
            timerTask = null;
        }
        long end = System.currentTimeMillis() + 5_000L;
        boolean syncing = true;
        while (syncing && System.currentTimeMillis() < end) {
            FutureTask<Boolean> check = new FutureTask<>(this::hasConnectingNetwork);
            ThrottledUpdater.handler.post(check);
            try {
                syncing = check.get(Math.max(1L, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                DeviceLog.info("exports still running as the app ends: " + e);
                break;
            }
        }
    }

    @Override
    public final void onFlush() {
        save();
    }

    // ---- data directory ------------------------------------------------------------------------

    public final File getDataDir() {
        return resolver.getDocumentDirectory(casa);
    }

    public final File getFirmwareFile(FirmwareGrade grade) {
        return new File(getDataDir(), "firmware" + grade.ordinal() + ".bin");
    }

    /** Nothing is written while a snapshot is loaded. Returns whether the file was written. */
    public final boolean writeFile(File file, byte[] data) {
        if (closing) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            DeviceLog.error("writeFile " + file + ": " + e, e);
            return false;
        }
    }

    // ---- listeners -----------------------------------------------------------------------------

    public final void addListener(SwitchListener listener) {
        dispatchEvent(listener);
    }

    public final void postEvent(int event, Object data) {
        dispatchToListeners(event, data);
    }

    /** A change that needs saving: written 3 s after the last of a burst. */
    public final void notifyChanged() {
        schedule();
    }

    /** The user's account or its sites changed: saved, and listeners told. */
    public final void userChanged() {
        save();
        dispatchToListeners(43, user);
    }

    public final void setUser(UserAccount account) {
        if (user != account) {
            user = account;
            if (account == null) {
                selectedUnits = null;
            }
            userChanged();
        }
    }

    // ---- vendor --------------------------------------------------------------------------------

    public final int getVendorId() {
        return vendorId;
    }

    /** The chosen vendor, or the app's own one while none is chosen. */
    public final Vendor getSelectedVendor() {
        if (vendorId >= 0) {
            for (Vendor vendor : Vendor.values()) {
                if (vendor.code == vendorId) {
                    return vendor;
                }
            }
        }
        return resolver.location.vendor;
    }

    public final boolean matchesVendor(Vendor... vendors) {
        Vendor current = getSelectedVendor();
        for (Vendor vendor : vendors) {
            if (vendor == current) {
                return true;
            }
        }
        return false;
    }

    public final boolean isHueAvailable() {
        return !hueDisabled;
    }

    /** True while the help buttons are switched off (callers hide them then; SettingsPage binds it). */
    public final boolean isHelpAvailable() {
        return helpDisabled;
    }

    public final boolean isCloudEnabled() {
        return cloudConnector != null && cloudConnector.isNetworkAvailable();
    }

    // ---- networks ------------------------------------------------------------------------------

    public final ArrayList<Network2> getNetworks() {
        synchronized (networks) {
            return new ArrayList<Network2>(networks);
        }
    }

    /** Networks that are shown: not being removed, and loaded or demo. */
    public final ArrayList<Network2> getReadyNetworks() {
        ArrayList<Network2> list = new ArrayList<>();
        for (Network2 network : getNetworks()) {
            if (network.type != NetworkType.NetworkTypeUnknown && (network.isLoaded() || network.isDemo())) {
                list.add(network);
            }
        }
        return list;
    }

    /** The units of every ready network. */
    public final ArrayList<Unit> getUserUnits() {
        ArrayList<Unit> list = new ArrayList<>();
        for (Network2 network : getReadyNetworks()) {
            list.addAll(network.getUnits());
        }
        return list;
    }

    public final boolean hasConnectingNetwork() {
        for (Network2 network : getNetworks()) {
            if (network.isSyncing()) {
                return true;
            }
        }
        return false;
    }

    /** The sites of the signed-in user. */
    public final ArrayList<SiteGroup> getSites() {
        ArrayList<SiteGroup> list = new ArrayList<>();
        UserAccount account = user;
        if (account != null) {
            for (Object entry : account.sites) {
                Object site = ((AccessControl) entry).extras;
                if (site instanceof SiteGroup) {
                    list.add((SiteGroup) site);
                }
            }
        }
        return list;
    }

    /** A new network with the next free place folder; it is listed by addNetwork. */
    public final Network2 createNetwork() {
        Network2 network = new Network2(this, nextNetworkId++);
        network.localId = nextLocalId++;
        return network;
    }

    public final void addNetwork(Network2 network) {
        boolean added = false;
        synchronized (networks) {
            if (network != null && !networks.contains(network)) {
                networks.add(network);
                added = true;
            }
        }
        if (added) {
            saveNetworks();
            dispatchToListeners(1, network);
        }
    }

    /** The network with this uuid; with create set, a new one is listed when there is none. */
    public final Network2 findOrCreateNetwork(String uuid, boolean create) {
        if (uuid == null) {
            return null;
        }
        for (Network2 network : getNetworks()) {
            if (uuid.equals(network.uuid)) {
                return network;
            }
        }
        if (!create) {
            return null;
        }
        Network2 network = createNetwork();
        network.uuid = uuid;
        addNetwork(network);
        return network;
    }

    public final Network2 findNetworkById(String networkId) {
        if (networkId == null) {
            return null;
        }
        for (Network2 network : getNetworks()) {
            if (networkId.equals(network.id)) {
                return network;
            }
        }
        return null;
    }

    /** The networks that use the Hue bridge with this MAC address. */
    public final ArrayList<Network2> findNetworksByDevice(String mac) {
        ArrayList<Network2> list = new ArrayList<>();
        for (Network2 network : getNetworks()) {
            if (mac != null && mac.equalsIgnoreCase(network.hueMac)) {
                list.add(network);
            }
        }
        return list;
    }

    /** A network sent by the cloud, merged into the listed one with the same uuid. */
    public final Network2 importNetwork(JSONObject json) {
        if (json == null) {
            return null;
        }
        Network2 network = findOrCreateNetwork(json.optString("uuid", null), true);
        if (network == null) {
            network = createNetwork();
            addNetwork(network);
        }
        network.importPublic(json);
        return network;
    }

    /** A demo network, built again on every call and never written. */
    public final Network2 buildDemoNetwork() {
        Network2 demo = new Network2(this, 0);
        demo.localId = nextLocalId++;
        demo.initializeNew(FirmwareGrade.FirmwareGradeRegular);
        demo.setType(NetworkType.NetworkTypeDemo);
        // The demo's units come with the app (raw demo_network, read as a stored network); the
        // session below takes them over.
        JSONObject content = FixtureCache.readRawJson(R.raw.demo_network, casa);
        if (content != null) {
            demo.importPublic(content);
        }
        demo.status = NetworkStatus.NetworkStatusLoaded;
        demo.role = KeyRole.RoleAdmin;
        demo.controller.setController(2, new DemoSession(demo));
        return demo;
    }

    /** The list of place folders is part of the settings. */
    public final void saveNetworks() {
        save();
    }

    /** Lists every place folder with a config.plist that is not listed yet. */
    public final void recoverNetworks() {
        File[] dirs = getDataDir().listFiles();
        if (dirs == null) {
            return;
        }
        boolean found = false;
        for (File dir : dirs) {
            String name = dir.getName();
            if (!dir.isDirectory() || !name.startsWith("place")) {
                continue;
            }
            int placeId = UiUtils.parseInt(name.substring(5), 10);
            if (placeId <= 0 || findNetworkByPlace(placeId) != null) {
                continue;
            }
            Network2 network = loadNetwork(placeId);
            if (network != null) {
                DeviceLog.info("recovered network " + network + " from " + dir);
                synchronized (networks) {
                    networks.add(network);
                }
                found = true;
            }
        }
        if (found) {
            saveNetworks();
            dispatchToListeners(1, null);
        }
    }

    public final Network2 findNetworkByPlace(int placeId) {
        for (Network2 network : getNetworks()) {
            if (network.placeId == placeId) {
                return network;
            }
        }
        return null;
    }

    public final Network2 loadNetwork(int placeId) {
        JSONObject json = UiUtils.readJson(new File(new File(getDataDir(), "place" + placeId), "config.plist"));
        if (json == null) {
            return null;
        }
        Network2 network = new Network2(this, placeId);
        network.localId = nextLocalId++;
        // The images first, with their own ids, so that each photo finds its image by name.
        network.importImages(json.optJSONArray("images"));
        network.importLocal(json);
        if (placeId >= nextNetworkId) {
            nextNetworkId = placeId + 1;
        }
        return network;
    }

    public final void loadNetworks() {
        JSONObject settings = UiUtils.readJson(new File(getDataDir(), "app.plist"));
        JSONArray places = settings != null ? settings.optJSONArray("networks") : null;
        if (places != null) {
            for (int i = 0; i < places.length(); i++) {
                Network2 network = loadNetwork(places.optInt(i));
                if (network != null) {
                    synchronized (networks) {
                        networks.add(network);
                    }
                }
            }
        }
        if (settings != null) {
            loadUser(settings);
        }
        // A fingerprint made by loadSettings is saved now that the networks and the user are read.
        if (settings == null || !deviceFingerprint.equals(settings.optString("deviceFingerprint"))) {
            save();
        }
        for (Network2 network : getNetworks()) {
            network.resolveSite();
        }
        // Each network's import asked for the gateway marker before the network was listed.
        casa.updateGatewayMarker();
    }

    /** Releases the timers and the cloud state of every network, and forgets the device list. */
    public final void resetDevices() {
        devicePersister.devices.clear();
        devicePersister.save();
        Timer t = timer;
        if (t != null) {
            t.cancel();
        }
        timer = null;
        timerTask = null;
    }

    // ---- fixtures ------------------------------------------------------------------------------

    /**
     * The fixture with this id. A new one is read from its device file, or else loaded from the
     * cloud.
     */
    public final Fixture getFixture(int fixtureId) {
        synchronized (fixtures) {
            for (Object o : fixtures) {
                Fixture fixture = (Fixture) o;
                if (fixture.fixtureId == fixtureId) {
                    return fixture;
                }
            }
        }
        Fixture fixture = new Fixture(fixtureId, casa);
        JSONObject stored = closing ? null : UiUtils.readJson(fixture.getDeviceFile());
        if (stored != null) {
            fixture.importFromJson(stored);
            fixture.status = FixtureStatus.FixtureStatusLoaded;
        }
        synchronized (fixtures) {
            fixtures.add(fixture);
        }
        if (stored == null) {
            // A fixture the cloud does not know (status 4) is read from the unit itself
            // (DispatchTask 3 queues NotFound fixtures for the config read).
            loadFixtureFromServer(fixture, (status, data) -> {
                if (status == 4) {
                    fixture.status = FixtureStatus.FixtureStatusNotFound;
                }
            });
        }
        return fixture;
    }

    public final ArrayList<Fixture> getFixtureList() {
        synchronized (fixtures) {
            return new ArrayList<Fixture>(fixtures);
        }
    }

    /** Reads every stored device file into the fixture list and the cache. */
    public final void importLocalFixtures() {
        File[] files = getDataDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (!name.endsWith(".device")) {
                continue;
            }
            int fixtureId = UiUtils.parseInt(name.substring(0, name.length() - 7), 10);
            JSONObject json = UiUtils.readJson(file);
            if (json == null) {
                continue;
            }
            Fixture fixture = new Fixture(fixtureId, casa);
            fixture.importFromJson(json);
            fixture.status = FixtureStatus.FixtureStatusLoaded;
            synchronized (fixtures) {
                fixtures.add(fixture);
            }
            fixtureCache.put(String.valueOf(fixtureId), fixture);
        }
        loadHueFixtures();
    }

    /**
     * The fixtures of Hue lights, which HueDevice looks up by the bridge's model id, else by its
     * light type: the app's own profile of each light type (raw hue_fixtures), under that type.
     */
    public final void loadHueFixtures() {
        JSONObject profiles = FixtureCache.readRawJson(R.raw.hue_fixtures, casa);
        for (Iterator<String> types = profiles != null ? profiles.keys() : java.util.Collections.emptyIterator(); types.hasNext(); ) {
            String type = types.next();
            Fixture fixture = new Fixture(0, casa);
            fixture.importFromJson(profiles.optJSONObject(type));
            fixture.status = FixtureStatus.FixtureStatusLoaded;
            fixtureCache.put(type, fixture);
        }
    }

    /** Asks the cloud for the fixture's profile; TaskDispatcher 17 imports and stores it. */
    public final void loadFixtureFromServer(Fixture fixture, ResultCallback callback) {
        CloudConnector cloud = cloudConnector;
        if (cloud == null || closing) {
            if (callback != null) {
                callback.onResult(6, null);
            }
            return;
        }
        fixture.loadTime = System.currentTimeMillis();
        String url = "fixture/" + fixture.fixtureId;
        cloud.getWithChannel(url, "loadFixture", null, 2, new TaskDispatcher(cloud, fixture, callback, 17));
    }

    public final void refreshFixture(Fixture fixture, DoneCallback callback) {
        loadFixtureFromServer(fixture, (status, data) -> {
            if (callback != null) {
                callback.onDone(status == 8);
            }
        });
    }

    // ---- cloud ---------------------------------------------------------------------------------

    /** The cloud's init data: keys and firmware versions, handled by CallbackAdapter 21. */
    public final void sendInitRequest(DoneCallback callback) {
        CloudConnector cloud = cloudConnector;
        if (cloud == null) {
            if (callback != null) {
                callback.onDone(false);
            }
            return;
        }
        cloud.getWithChannel("init", "CloudConnector.init", null, 2, new CallbackAdapter(this, 21, callback));
    }

    /** The firmware image of a grade; TaskDispatcher 22 stores it and hands it to the listener. */
    public final void loadFirmware(FirmwareGrade grade, FirmwareListener listener) {
        CloudConnector cloud = cloudConnector;
        if (cloud == null) {
            if (listener != null) {
                listener.onFirmwarePackage(null);
            }
            return;
        }
        cloud.getWithChannel("firmware?grade=" + grade.ordinal(), "loadFirmware", null, 1, new TaskDispatcher(this, grade, listener, 22));
    }

    /** Starts, or starts again, the periodic refresh of the networks (DispatchTask's Domain kind). */
    public final void refreshTimers() {
        Timer t = timer;
        if (t != null) {
            t.cancel();
        }
        timer = new Timer("Domain");
        timerTask = new DispatchTask(20, this);
        timer.schedule(timerTask, REFRESH_PERIOD, REFRESH_PERIOD);
    }

    /** After a server change: the user signs in again on the new server. */
    public final void refreshSession() {
        UserAccount account = user;
        if (account != null && cloudConnector != null) {
            account.session = null;
            cloudConnector.getUser(account, null);
        }
        sendInitRequest(null);
    }

    /** Stores the selected network's bridge settings and sends them to the cloud. */
    public final void updateBridge(JSONObject bridge) {
        Network2 network = selectedNetwork;
        if (network == null || network.id == null) {
            return;
        }
        try {
            if (foreignGateway == null) {
                foreignGateway = new JSONObject();
            }
            foreignGateway.put(network.id, bridge);
        } catch (JSONException e) {
            DeviceLog.error("updateBridge " + e, e);
        }
        save();
        if (cloudConnector != null) {
            cloudConnector.request("network/" + network.id + "/bridge", "updateBridge ", network.session, true, "PUT", bridge, 0, null);
        }
    }

    // ---- keys ----------------------------------------------------------------------------------

    /** A key with the same id is replaced. A null key is ignored. */
    public final void addKey(DeviceKey key, boolean replace) {
        if (key == null) {
            return;
        }
        synchronized (keys) {
            DeviceKey existing = findKey(key.keyId);
            if (existing != null) {
                if (!replace) {
                    return;
                }
                keys.remove(existing);
            }
            keys.add(key);
        }
    }

    public final DeviceKey findKey(int keyId) {
        synchronized (keys) {
            for (Object o : keys) {
                DeviceKey key = (DeviceKey) o;
                if (key.keyId == keyId) {
                    return key;
                }
            }
        }
        return null;
    }

    // ---- ignored units -------------------------------------------------------------------------

    public final boolean isUnitIgnored(Device device) {
        if (device == null || device.getAddress2() == null) {
            return false;
        }
        synchronized (ignoredAddresses) {
            return ignoredAddresses.contains(device.getAddress2().toLong());
        }
    }

    /** A unit that has joined a network is no longer ignored. */
    public final void removeKey(Device device) {
        if (device == null || device.getAddress2() == null) {
            return;
        }
        boolean removed;
        synchronized (ignoredAddresses) {
            removed = ignoredAddresses.remove(device.getAddress2().toLong());
        }
        if (removed) {
            saveIgnoredAddresses();
        }
    }

    /**
     * Called once a device has left pairing unpaired: the unit it was paired as is deleted from
     * its network, as a unit deleted by hand is.
     */
    public final void cancelPairing(Device device) {
        Unit unit = device != null ? device.getUnit() : null;
        if (unit != null && unit.context != null) {
            unit.delete();
        }
    }

    public final void saveIgnoredAddresses() {
        save();
    }

    public final void saveIntervals() {
        save();
    }

    // ---- settings ------------------------------------------------------------------------------

    public final JSONObject exportSettings() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("vendorId", vendorId);
        object.put("bluetoothDisabled", bluetoothDisabled);
        object.put("deviceNotificationDisabled", deviceNotificationDisabled);
        object.put("dimmerDisabled", dimmerDisabled);
        object.put("hueDisabled", hueDisabled);
        object.put("helpDisabled", helpDisabled);
        object.put("helpLinkEnabled", helpLinkEnabled);
        object.put("showFWUpdateEnabled", showFWUpdateEnabled);
        object.put("siteEnabled", siteEnabled);
        object.put("preferPreviousNetwork", preferPreviousNetwork);
        object.put("barcodeEnabled", barcodeEnabled);
        object.put("beaconEnabled", beaconEnabled);
        object.put("betaFeaturesEnabled", betaFeaturesEnabled);
        object.put("utilityFeaturesEnabled", utilityFeaturesEnabled);
        object.put("extGatewayEnabled", extGatewayEnabled);
        object.put("googlePlayServicesEnabled", googlePlayServicesEnabled);
        object.put("hideBrandedTheme", hideBrandedTheme);
        object.put("hideDesignOfficeTheme", hideDesignOfficeTheme);
        object.put("photoViewHintShown", photoViewHintShown);
        object.put("devFeaturesEnabled", devFeaturesEnabled);
        object.put("multi", multi);
        object.put("showAll", showAll);
        object.put("debugEnabled", debugEnabled);
        object.put("debugInfo", debugInfo);
        object.put("adminAllowed", adminAllowed);
        object.put("deviceFingerprint", deviceFingerprint);
        object.put("extraCount", extraCount);
        object.put("preferredUiLanguage", preferredUiLanguage);
        object.put("updateChannel", updateChannel);
        object.put("serverIndex", serverIndex);
        object.put("serverUrl", serverUrl);
        object.put("hueDiscoveryUrl", hueDiscoveryUrl);
        object.put("rigadoUrl", rigadoUrl);
        object.put("shownMotd", shownMotd);
        object.put("shownUpgrade", shownUpgrade);
        object.put("adminSession", adminSession);
        object.put("adminUsername", adminUsername);
        object.put("permissions", permissions);
        object.put("sessionTag", sessionTag);
        object.put("foreignGateway", foreignGateway);
        object.put("nextNetworkId", nextNetworkId);
        JSONObject vendors = new JSONObject();
        for (int i = 0; i < enabledVendors.size(); i++) {
            vendors.put(String.valueOf(enabledVendors.keyAt(i)), enabledVendors.valueAt(i));
        }
        object.put("enabledVendors", vendors);
        object.put("intervals", toJsonArray(intervals));
        JSONArray paletteArray = new JSONArray();
        synchronized (palette) {
            for (Object paint : palette) {
                paletteArray.put(((ColorPaint) paint).toJson());
            }
        }
        object.put("palette", paletteArray);
        object.put("ignoredAddresses", toJsonArray(ignoredAddresses));
        JSONArray places = new JSONArray();
        for (Network2 network : getNetworks()) {
            if (!network.isDemo() && network.placeId != 0) {
                places.put(network.placeId);
            }
        }
        object.put("networks", places);
        UserAccount account = user;
        if (account != null) {
            object.put("user", account.toExportJson());
        }
        return object;
    }

    private static JSONArray toJsonArray(java.util.Collection values) {
        JSONArray array = new JSONArray();
        synchronized (values) {
            for (Object value : values) {
                array.put(value);
            }
        }
        return array;
    }

    /** Reads the settings of app.plist, or of a snapshot's "app" object. */
    public final void applySettings(JSONObject object) {
        if (object == null) {
            return;
        }
        vendorId = object.optInt("vendorId", vendorId);
        bluetoothDisabled = object.optBoolean("bluetoothDisabled", bluetoothDisabled);
        deviceNotificationDisabled = object.optBoolean("deviceNotificationDisabled", deviceNotificationDisabled);
        dimmerDisabled = object.optBoolean("dimmerDisabled", dimmerDisabled);
        hueDisabled = object.optBoolean("hueDisabled", hueDisabled);
        helpDisabled = object.optBoolean("helpDisabled", helpDisabled);
        helpLinkEnabled = object.optBoolean("helpLinkEnabled", helpLinkEnabled);
        showFWUpdateEnabled = object.optBoolean("showFWUpdateEnabled", showFWUpdateEnabled);
        siteEnabled = object.optBoolean("siteEnabled", siteEnabled);
        preferPreviousNetwork = object.optBoolean("preferPreviousNetwork", preferPreviousNetwork);
        barcodeEnabled = object.optBoolean("barcodeEnabled", barcodeEnabled);
        beaconEnabled = object.optBoolean("beaconEnabled", beaconEnabled);
        betaFeaturesEnabled = object.optBoolean("betaFeaturesEnabled", betaFeaturesEnabled);
        utilityFeaturesEnabled = object.optBoolean("utilityFeaturesEnabled", utilityFeaturesEnabled);
        extGatewayEnabled = object.optBoolean("extGatewayEnabled", extGatewayEnabled);
        googlePlayServicesEnabled = object.optBoolean("googlePlayServicesEnabled", googlePlayServicesEnabled);
        hideBrandedTheme = object.optBoolean("hideBrandedTheme", hideBrandedTheme);
        hideDesignOfficeTheme = object.optBoolean("hideDesignOfficeTheme", hideDesignOfficeTheme);
        photoViewHintShown = object.optBoolean("photoViewHintShown", photoViewHintShown);
        devFeaturesEnabled = object.optInt("devFeaturesEnabled", devFeaturesEnabled);
        multi = object.optBoolean("multi", multi);
        showAll = object.optBoolean("showAll", showAll);
        debugEnabled = object.optBoolean("debugEnabled", debugEnabled);
        debugInfo = object.optBoolean("debugInfo", debugInfo);
        adminAllowed = object.optBoolean("adminAllowed", adminAllowed);
        deviceFingerprint = object.optString("deviceFingerprint", deviceFingerprint);
        extraCount = object.optInt("extraCount", extraCount);
        preferredUiLanguage = object.optString("preferredUiLanguage", preferredUiLanguage);
        updateChannel = object.optString("updateChannel", updateChannel);
        serverIndex = object.optInt("serverIndex", serverIndex);
        serverUrl = object.optString("serverUrl", serverUrl);
        hueDiscoveryUrl = object.optString("hueDiscoveryUrl", hueDiscoveryUrl);
        rigadoUrl = object.optString("rigadoUrl", rigadoUrl);
        shownMotd = object.optLong("shownMotd", shownMotd);
        shownUpgrade = object.optString("shownUpgrade", shownUpgrade);
        adminSession = object.optString("adminSession", adminSession);
        adminUsername = object.optString("adminUsername", adminUsername);
        permissions = object.optString("permissions", permissions);
        sessionTag = object.optString("sessionTag", sessionTag);
        JSONObject bridges = object.optJSONObject("foreignGateway");
        if (bridges != null) {
            foreignGateway = bridges;
        }
        nextNetworkId = Math.max(nextNetworkId, object.optInt("nextNetworkId", 1));
        JSONObject vendors = object.optJSONObject("enabledVendors");
        if (vendors != null) {
            Iterator names = vendors.keys();
            while (names.hasNext()) {
                String code = (String) names.next();
                enabledVendors.put(UiUtils.parseInt(code, 10), vendors.optBoolean(code));
            }
        }
        JSONArray intervalArray = object.optJSONArray("intervals");
        if (intervalArray != null) {
            synchronized (intervals) {
                intervals.clear();
                for (int i = 0; i < intervalArray.length(); i++) {
                    intervals.add(Integer.valueOf(intervalArray.optInt(i)));
                }
            }
        }
        JSONArray paletteArray = object.optJSONArray("palette");
        if (paletteArray != null) {
            synchronized (palette) {
                palette.clear();
                for (int i = 0; i < paletteArray.length(); i++) {
                    JSONObject item = paletteArray.optJSONObject(i);
                    if (item != null) {
                        ColorPaint paint = new ColorPaint(this);
                        paint.hue = (float) item.optDouble("hue");
                        paint.saturation = (float) item.optDouble("sat");
                        paint.alpha = item.optInt("alpha", 255);
                        palette.add(paint);
                    }
                }
            }
        }
        JSONArray ignored = object.optJSONArray("ignoredAddresses");
        if (ignored != null) {
            synchronized (ignoredAddresses) {
                ignoredAddresses.clear();
                for (int i = 0; i < ignored.length(); i++) {
                    ignoredAddresses.add(ignored.optLong(i));
                }
            }
        }
    }

    /** Vendors start as the registry shows them; app.plist then overrides each. */
    public final void loadSettings() {
        if (casa.configStore != null) {
            for (Object entry : casa.configStore.vendorInfos.entrySet()) {
                java.util.Map.Entry e = (java.util.Map.Entry) entry;
                enabledVendors.put(((Vendor) e.getKey()).code, ((app.model.DomainEntry) e.getValue()).visible);
            }
        }
        applySettings(UiUtils.readJson(new File(getDataDir(), "app.plist")));
        if (deviceFingerprint == null || deviceFingerprint.isEmpty()) {
            deviceFingerprint = java.util.UUID.randomUUID().toString();
        }
    }

    /** The phone's tag (its push token, or the backend gateway's "!!" command), saved at once; null clears it. */
    public final void setServiceTag(String tag) {
        if (!Objects.equals(sessionTag, tag)) {
            sessionTag = tag;
            save();
        }
    }

    /** A network's data was replaced (restore): the list of networks is saved. */
    public final void refresh() {
        saveNetworks();
    }

    public final void loadUser(JSONObject object) {
        user = object != null ? UserAccount.parse(object.optJSONObject("user"), this) : null;
    }

    /** Writes app.plist; nothing is written while a snapshot is loaded. */
    public final void save() {
        if (closing) {
            return;
        }
        try {
            UiUtils.writeJson(new File(getDataDir(), "app.plist"), exportSettings());
        } catch (JSONException e) {
            DeviceLog.error("Domain.save " + e, e);
        }
    }

    public final void saveSettings() {
        save();
    }

    /** "#channel": null is the production channel. */
    public final void setUpdateChannel(String channel) {
        if (!Objects.equals(updateChannel, channel)) {
            updateChannel = channel;
            save();
        }
    }

    /** Clears everything before a snapshot is loaded in its place. */
    public final void resetState() {
        synchronized (networks) {
            networks.clear();
        }
        synchronized (fixtures) {
            fixtures.clear();
        }
        fixtureCache.clear();
        selectedNetwork = null;
        selectedUnits = null;
        user = null;
    }

    /** The app state for a diagnostics report, in the form ScanCallbackTask reads back. */
    public final void buildDiagnostics(JSONObject object) throws JSONException {
        object.put("app", exportSettings());
        JSONArray fixtureArray = new JSONArray();
        for (Fixture fixture : getFixtureList()) {
            fixtureArray.put(fixture.toJson());
        }
        object.put("fixtures", fixtureArray);
        JSONArray networkArray = new JSONArray();
        for (Network2 network : getNetworks()) {
            networkArray.put(network.exportDiagnostic());
        }
        object.put("networks", networkArray);
    }
}
