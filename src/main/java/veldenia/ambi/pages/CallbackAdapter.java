/*
 * Routes many kinds of asynchronous results to the objects that handle them, through one final
 * class that implements a dozen callback interfaces. Each instance holds a target, an integer kind
 * and an optional argument. Three callback methods branch on kind, and the others ignore it and
 * cast target and argument to the one pair of types they expect. Work covered includes DALI bus
 * request completion and status scans, device readers, Hue network discovery, cloud init with
 * firmware checks, preference edits, location storage, NFC tag reads and result dialogs. Some
 * branches create new adapters, such as the firmware download during cloud init, so results flow
 * on into other branches of this class.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.model.Scene;
import android.content.Context;
import android.graphics.Rect;
import android.location.Geocoder;
import android.location.Location;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.actions.TaggedDispatcher;
import app.ble.Command;
import app.ble.Command2;
import app.bluetooth.ScanCallbackTask;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.gateway.hue.HueConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.events.Listener;
import app.ui.dialog.ShapedDialogBuilder;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import app.dali.DaliBus;
import app.dali.DaliDevice;
import app.dali.DaliListener;
import app.dali.DaliStatusScan;
import app.dali.EnergyScan;
import app.dali.EnergyScan2;
import app.dali.PhilipsSrReader;
import app.dali.TridonicDeviceReader;
import app.device.Device;
import errors.ErrorLog;
import app.foreign.BackendGateway;
import app.gateway.DeferredTask;
import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.DoneCallback;
import app.bluetooth.gatt.RequestVerifier;
import app.hue.HueGateway;
import app.touch.JoystickMoveListener;
import app.log.ActionConsumer;
import app.log.Callback;
import app.log.DeviceLog;
import app.log.DisplayUtils;
import app.log.ValueItem;
import app.log.VarIntDataInput;
import app.model.DeviceKey;
import app.model.DeviceTracker;
import app.model.DialogClickListener;
import app.model.Direction;
import app.model.Displayable;
import app.model.FirmwareGrade;
import app.model.FirmwareListener;
import app.model.FirmwarePackage;
import app.model.Fixture;
import app.model.FixtureControl;
import app.model.FixtureStatus;
import app.model.NetworkType;
import app.model.RoomPhoto;
import app.model.Unit;
import app.model.UnitDetails;
import app.model.UnitStartupMode;
import app.model.Vector3;
import app.cloud.network.ConfirmCallback;
import app.cloud.network.DeviceTrackingReport;
import app.cloud.network.ResultCallback;
import nfc.reader.NfcVReader;
import nfc.reader.ResultCallbackAdapter;
import app.device.sync.DeviceSession;
import app.device.sync.NodeUpdateContext;
import app.device.sync.StateApplyTask;
import java.util.function.Function;
import faceplate.FaceplateKey;
import faceplate.TagInfo;
import app.shared.ResultHolder;
import viewmodel.PageViewModel;
import app.vnode.NodeController;
import app.vnode.VNodeConfig;
import app.vnode.VNodeType;
import app.window.SequenceState;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Shared callback object; kind selects which action a callback performs.
public final class CallbackAdapter implements ResultCallback, ItemsListener, com.google.android.gms.tasks.OnSuccessListener, ConfirmCallback,
        app.dali.ResultCallback, PageCallback2, RequestVerifier, Listener, Function, FirmwareListener,
        Command2, JoystickMoveListener, Callback {
    /**
     * Only the three switch-based methods read this value; every other callback method behaves the
     * same whatever kind is set.
     */
    public final int kind;
    /**
     * The object the callback acts on. Its runtime type must match what the chosen method and kind
     * cast it to, or a ClassCastException is thrown when the callback fires.
     */
    public final Object target;
    /**
     * Extra input such as a follow-up callback, context or value. Several branches check it for
     * null before use, but others cast and use it directly.
     */
    public final Object argument;

    /**
     * Stores the three values without checking them, so a mismatched target or argument only fails
     * later inside the callback.
     */
    public CallbackAdapter(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onResult(Object value, boolean success) {
        switch (kind) {
            case 4: {
                // Runs only on success with a String value, read as the chosen fixture id; any
                // other result returns without changes.
                CellListFragment cellList = (CellListFragment) target;
                if (success && value instanceof String) {
                    Casa casa = (Casa) argument;
                    File file = casa.domain.getDataDir();
                    // Parses in base 10 and writes the file only when the id changes. For example,
                    // "17" against a stored 5 sets the id to 17 and writes {"id":17} to templateId
                    // in the data directory, while "5" skips the write.
                    int fixtureId = UiUtils.parseInteger((String) value, 10);
                    if (fixtureId != cellList.fixtureId) {
                        cellList.fixtureId = fixtureId;
                        try {
                            JSONObject object = new JSONObject();
                            object.put("id", cellList.fixtureId);
                            UiUtils.writeJsonFile(new File(file, "templateId"), object);
                        }
                        catch (Exception e2) {
                            ErrorLog.logError("saveLastFixtureId ", e2, e2);
                        }
                    }
                    Fixture fixture = casa.domain.getFixture(cellList.fixtureId);
                    Network2 network = cellList.network;
                    // A loaded fixture is duplicated at once. Otherwise a DeferredTask in mode 3
                    // is scheduled on the activity after 2000 ms.
                    if (fixture.status == FixtureStatus.FixtureStatusLoaded) {
                        CellListFragment.duplicateUnit(casa, network, fixture);
                    } else {
                        UiUtils.runDelayed(2000, casa, new DeferredTask(cellList, fixture, casa, network, 3));
                    }
                }
                return;
            }
            case 12: {
                TridonicDeviceReader reader = (TridonicDeviceReader) target;
                // Records whether the read succeeded before anything is published, so listeners
                // and the callback see the current state.
                reader.active = success;
                DaliDevice device = reader.device;
                // A failed or empty read notifies the listener's onDeviceAdded with the device and
                // publishes no values. A successful read publishes the values and then calls
                // onDeviceRemoved.
                if (value == null || !success) {
                    DaliListener listener = reader.listener;
                    if (listener != null) listener.onDeviceAdded(device);
                } else {
                    // A lamp time of zero or less is published as null rather than as a number.
                    int lampTime = reader.statusBuffer.operatingTime;
                    reader.notifyValue(lampTime > 0 ? lampTime : null, "lamp_time", "Lamp operation time");

                    SequenceState sequencer = reader.sequencer;
                    int current = sequencer.current;
                    // Readings above 200 are treated as invalid and published as null. A reading
                    // of 255 gives null, while 45 gives 45.0.
                    reader.notifyValue(current > 200 ? null : Double.valueOf(current), "temperature", "Case Temperature, C°");

                    int max = sequencer.max;
                    reader.notifyValue(max > 200 ? null : Double.valueOf(max), "temperature_max", "Case Temperature (Max), C°");

                    // The vector packs three readings: z holds output power, x the total energy
                    // and y the energy since reset.
                    Vector3 power = reader.queue;
                    reader.notifyValue(power.z, "output_power", "Power Consumption");
                    reader.notifyValue(power.x, "energy_total", null);
                    reader.notifyValue(power.y, "energy_rst", null);

                    DaliListener listener = reader.listener;
                    if (listener != null) listener.onDeviceRemoved(device);
                }
                // The completion Runnable runs on both the failure and success paths when one was
                // supplied.
                Runnable callback = (Runnable) argument;
                if (callback != null) callback.run();
                return;
            }
            default: {
                ((PhilipsSrReader) target).active = success;
                Runnable callback = (Runnable) argument;
                if (callback != null) callback.run();
            }
        }
    }

    @Override
    public Object apply(Object value) {
        // Copies the entries into a new LinkedHashMap, so setting the key changes only the
        // returned preferences and not the input value.
        Map map = ((Preferences) value).asMap();
        LinkedHashMap map1 = new LinkedHashMap<>(map);
        MutablePreferences valueMap = new MutablePreferences(map1, false);
        valueMap.set((Preferences.Key) target, argument);
        return valueMap;
    }

    @Override
    public void onSuccess(Object value) {
        // Receives a possibly null Location from a Play services success listener.
        Location location = (Location) value;
        DeviceTracker tracker = (DeviceTracker) target;
        // The timestamp is updated even when no location or geocoder is available, so it marks the
        // attempt, not a stored fix.
        tracker.lastTime = System.currentTimeMillis();
        Geocoder geocoder = (Geocoder) argument;
        // Coordinates and timezone go into both the fields and the persisted settings, but only
        // when a geocoder and a location are both present.
        if (geocoder != null && location != null) {
            tracker.longitude = location.getLongitude();
            tracker.latitude = location.getLatitude();
            tracker.putSetting(new Preferences.Key("longitude"), tracker.longitude);
            tracker.putSetting(new Preferences.Key("latitude"), tracker.latitude);
            // The timezone comes from the device default, not from the coordinates.
            String timezone = TimeZone.getDefault().getID();
            tracker.timezone = timezone;
            tracker.putSetting(new Preferences.Key("timezone"), timezone);
            try {
                // Does a synchronous lookup limited to one address and hands the first result to
                // an ActionConsumer in mode 1. An IOException is logged and leaves the saved
                // coordinates in place.
                geocoder.getFromLocation(tracker.latitude, tracker.longitude, 1).stream().findFirst().ifPresent(new ActionConsumer(1, tracker));
            }
            catch (IOException ioException) {
                DeviceLog.error("Failed to read address from location", ioException);
            }
        }
    }

    @Override
    public void onResult(int resultCode, Object value) {
        switch (kind) {
            case 0: {
                // Kind 0 forwards the code and the argument string to a ScanCallbackTask in mode 5
                // on the UI thread. requireActivity throws if the fragment is detached.
                Fragment fragment = (SitePrivilegesPage) target;
                Casa casa = (Casa) fragment.requireActivity();
                casa.runOnUiThread(new ScanCallbackTask(fragment, resultCode, (String) argument, 5));
                return;
            }
            case 6: {
                // Kind 6 handles an icon download. On success the bytes are written to the
                // fixture's icon file and cached, and the optional callback gets 8 with the
                // fixture. On failure it gets the code and null.
                ResultCallback callback = (ResultCallback) argument;
                if (resultCode == 8) {
                    byte[] bytes = (byte[]) value;
                    Fixture fixture = (Fixture) target;
                    fixture.casa.domain.writeFile(fixture.getIconFile(), bytes);
                    fixture.iconData = bytes;
                    if (callback != null) callback.onResult(8, fixture);
                } else if (callback != null) {
                    callback.onResult(resultCode, null);
                }
                return;
            }
            case 7: {
                // Kind 7 replaces the value with the stored JSONObject on success and passes the
                // value through for any other code.
                ResultCallback callback = (ResultCallback) target;
                if (resultCode == 8) {
                    callback.onResult(8, (JSONObject) argument);
                } else {
                    callback.onResult(resultCode, value);
                }
                return;
            }
            case 16: {
                // Kind 16 merges Hue discovery results into the domain. forceDiscovery is cleared
                // whatever the outcome.
                HueConnector connector = (HueConnector) target;
                HueGateway gateway = (HueGateway) argument;
                connector.forceDiscovery = false;
                // Success requires a non-empty List of Network2; any other result takes the final
                // else branch.
                if (resultCode == 8 && value instanceof List && !((Collection<?>) value).isEmpty()) {
                    // The first network reuses a bridge already bound to the matching stored
                    // network, or else the argument gateway. Each later network reuses a matching
                    // bridge or gets a new gateway cloned from the argument's mac and baseUrl,
                    // which is added to the bridges. For networks A, with bridge B1, and new
                    // network C: A uses B1 and C gets a new gateway.
                    HueGateway hueGateway = null;
                    for (Network2 network : (Iterable<Network2>) value) {
                        // The networks lock is taken before the nested bridges lock, and other
                        // code taking both must keep that order to avoid deadlock.
                        synchronized (connector.domain.networks) {
                            // A null result means no stored network matched, which sends this
                            // network down the add-network path below.
                            Network2 existing = connector.domain.findOrCreateNetwork(network.uuid, false);
                            HueGateway found = null;
                            if (existing != null) {
                                synchronized (connector.bridges) {
                                    for (HueGateway candidate : connector.copyBridges()) {
                                        if (candidate.network == existing) {
                                            found = candidate;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (hueGateway == null) {
                                hueGateway = found != null ? found : gateway;
                            } else if (found != null) {
                                hueGateway = found;
                            } else {
                                hueGateway = new HueGateway(connector, gateway.mac, gateway.baseUrl);
                                connector.bridges.add(hueGateway);
                            }
                            // A known network takes the discovered name, notifying only when it
                            // differs, and always takes the id and type. The stored instance then
                            // replaces the local variable, so sync and binding act on it.
                            if (existing != null) {
                                String name01 = network.name;
                                String name02 = existing.name;
                                byte[] emptyBytes = UiUtils.emptyBytes;
                                if (!Objects.equals(name01, name02)) {
                                    existing.name = name01;
                                    existing.notifyChanged();
                                }
                                existing.id = network.id;
                                existing.setType(network.type);
                                network = existing;
                            } else {
                                connector.domain.addNetwork(network);
                                network.notifyChanged();
                            }
                        }
                        // Synchronizing and binding happen outside both locks.
                        network.synchronize(null);
                        hueGateway.setNetwork(network);
                    }
                } else {
                    // On failure or an empty list the gateway is unbound only if it has no network
                    // or one of unknown type, so a known binding survives a failed discovery.
                    Network2 network = gateway.network;
                    if (network == null || network.type == NetworkType.NetworkTypeUnknown) {
                        gateway.setNetwork(null);
                    }
                }
                return;
            }
            case 18: {
                // Kind 18 logs the unit's DALI bus as JSON, or "NULL" when there is no bus, for
                // any result code. Details are synced only on success.
                BackendGateway backend = (BackendGateway) target;
                Unit unit = (Unit) argument;
                DaliBus bus = unit.getDaliBus();
                backend.sendLog(new StringBuilder("DALI Scan complete: ").append((Object) unit.getUnitLabel()).append(" ==> ").append(bus != null ? bus.toJsonObject().toString() : "NULL").toString());
                if (resultCode == 8) {
                    UnitDetails details = unit.getDetails();
                    if (details != null) details.syncChanges();
                }
                return;
            }
            case 21: {
                ThreadPoolExecutor executor = Domain.threadPool;
                Domain domain = (Domain) target;
                // Kind 21 finishes cloud init; the result and the raw data are always logged.
                DeviceLog.info("CloudConnector.init " + AddressFormat.describeError(resultCode) + " data=" + value);
                DoneCallback callback = (DoneCallback) argument;
                if (resultCode == 8 && (value instanceof JSONObject)) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // refreshTimers runs here only when the time differs from the last init, and
                    // runs again unconditionally after the firmware check.
                    if (currentTimeMillis != domain.initCalled) {
                        domain.initCalled = currentTimeMillis;
                        domain.refreshTimers();
                    }
                    domain.initData = (JSONObject) value;
                    JSONArray array = domain.initData.optJSONArray("publicKeys");
                    if (array != null) {
                        int length = array.length();
                        for (int i3 = 0; i3 < length; i3++) {
                            JSONObject object = array.optJSONObject(i3);
                            // Each publicKeys entry becomes a DeviceKey; an entry that is not an
                            // object passes null to addKey.
                            domain.addKey(object != null ? new DeviceKey(object.optInt("id"), object.optString("key"), object.optBoolean("valid")) : null, true);
                        }
                    }
                    for (FirmwareGrade grade : FirmwareGrade.values()) {
                        // The expected version is read from "firmware" for the regular grade and
                        // from "extendedFirmware" for other grades, defaulting to 0.
                        int optInt = domain.initData.optInt(grade == FirmwareGrade.FirmwareGradeRegular ? "firmware" : "extendedFirmware", 0);
                        byte[] bytes = UiUtils.readFileBytes(domain.getFirmwareFile(grade));
                        FirmwarePackage pkg = null;
                        if (bytes != null && bytes.length > 0) {
                            FirmwarePackage firmwarePackage = new FirmwarePackage(bytes);
                            if (firmwarePackage.passed) {
                                pkg = firmwarePackage;
                            }
                        }
                        // A missing, empty or failed local package, or a version mismatch, deletes
                        // the file and starts a download. For example, local 12 against expected
                        // 13 reloads. The new adapter carries the domain and grade that
                        // onFirmwarePackage reads.
                        if (pkg == null || pkg.version != optInt) {
                            UiUtils.deleteFile(domain.getFirmwareFile(grade));
                            domain.loadFirmware(grade, new CallbackAdapter(domain, 22, grade));
                        }
                    }
                    domain.refreshTimers();
                    Casa casa = domain.casa;
                    // After a successful init the crash marker file is removed, then the callback
                    // is told true and event 40 is posted.
                    UiUtils.deleteFile(new File(casa.domain.getDataDir(), "crash"));
                    if (callback != null) callback.onDone(true);
                    domain.postEvent(40, domain);
                } else if (callback != null) {
                    callback.onDone(false);
                }
                return;
            }
            case 24: {
                Network2 network = (Network2) target;
                // Kind 24 logs codes 2, 3 and 4 from an image download and turns them into 8, so
                // synchronization continues past a missing room photo. Other codes pass through
                // unchanged.
                if (resultCode == 4 || resultCode == 2 || resultCode == 3) {
                    DeviceLog.info("downloadImage " + ((RoomPhoto) argument).roomCode + " failed with " + AddressFormat.describeError(resultCode));
                    resultCode = 8;
                }
                network.continueSynchronize(resultCode);
                return;
            }
            case 25: {
                Network2 network = (Network2) target;
                // Kind 25 shows the result of a password reset and clears the open-dialog flag
                // first.
                UiUtils.passwordDialogOpen = false;
                Domain domain = network.domain;
                DoneCallback callback;
                ShapedDialogBuilder dialogBuilder = UiUtils.createDialog(domain.casa, -1, null, -1, null, 2131820677, new NetworkDialogClickListener(network, callback = (DoneCallback) argument, 3), -1, null);
                // Codes 8 and 4 each get their own message. Any other code gets a generic message
                // plus a neutral button whose listener runs in mode 4.
                if (resultCode == 8) {
                    dialogBuilder.setMessage(2131821664);
                } else if (resultCode == 4) {
                    dialogBuilder.setMessage(2131821663);
                } else {
                    dialogBuilder.setMessage(2131821662);
                    dialogBuilder.setNeutralButton(2131820696, new NetworkDialogClickListener(network, callback, 4));
                }
                UiUtils.showDialog(domain.casa, "resetPasswordWithNetwork", dialogBuilder, false);
                return;
            }
            default: {
                // The default kind reports a password reset request, formatting the argument text
                // into the messages for codes 8 and 4.
                Network2 network = (Network2) target;
                String text = (String) argument;
                Domain domain = network.domain;
                ShapedDialogBuilder dialogBuilder = UiUtils.createDialog(domain.casa, -1, null, -1, null, 2131820677, new NetworkDialogClickListener(network, 11), -1, null);
                Casa casa = domain.casa;
                if (resultCode == 8) {
                    dialogBuilder.setMessage(UiUtils.formatString(casa, 2131821661, text));
                } else if (resultCode == 4) {
                    dialogBuilder.setMessage(UiUtils.formatString(casa, 2131821660, text));
                } else {
                    dialogBuilder.setMessage(2131821662);
                }
                // Every code except 8 offers the neutral button, which carries the text and the
                // network.
                if (resultCode != 8) {
                    dialogBuilder.setNeutralButton(2131820696, new DialogClickListener(2, text, network));
                }
                UiUtils.showDialog(domain.casa, "passwordResetRequest", dialogBuilder, false);
            }
        }
    }

    @Override
    public void onFirmwarePackage(FirmwarePackage package1) {
        ThreadPoolExecutor executor = Domain.threadPool;
        Domain domain = (Domain) target;
        // A null package is ignored. Otherwise the version goes to the field for the grade held in
        // argument, and event 36 is posted.
        if (package1 != null) {
            FirmwareGrade grade = FirmwareGrade.FirmwareGradeRegular;
            short version = package1.version;
            FirmwareGrade current = (FirmwareGrade) argument;
            if (current == grade) {
                domain.firmwareVersion = version;
            } else if (current == FirmwareGrade.FirmwareGradeExtended) {
                domain.extendedFirmwareVersion = version;
            }
            domain.postEvent(36, null);
        }
    }

    @Override
    public void verify(DaliRequest request) {
        // Branches on kind for DALI request completion; the default kind sends the response to the
        // backend gateway.
        switch (kind) {
            case 8: {
                DaliBus bus = (DaliBus) target;
                // Kind 8 compares the finished request with the bus head to decide whether it
                // completed normally or was superseded.
                boolean peekState = request == bus.head;
                if (peekState) {
                    DeviceLog.info("<< done handler >> of " + request);
                    bus.active = false;
                } else {
                    DeviceLog.info("CANCEL << done handler >> of " + request);
                }
                RequestVerifier verifier = (RequestVerifier) argument;
                // The nested verifier is called before cleanup, so it still sees the request's
                // state.
                if (verifier != null) verifier.verify(request);
                // A non-head request is only cleared. A head request is cleared and its parent
                // becomes the new head and is restarted; with no parent the bus goes idle.
                if (!peekState) {
                    request.clearAll();
                } else {
                    DaliRequest parent = request.parent;
                    DaliRequest head = bus.head;
                    if (head != null) head.clearAll();
                    bus.head = parent;
                    if (parent != null) {
                        DeviceLog.logWithTime("Start next IO - " + bus);
                        parent.restart();
                    } else {
                        DeviceLog.logWithTime("IDLE - " + bus);
                    }
                }
                return;
            }
            case 9: {
                NodeUpdateContext context = (NodeUpdateContext) target;
                // Kind 9 ignores a null context. Otherwise it submits a StateApplyTask with the
                // four ResultHolder values to the session.
                if (context != null) {
                    ResultHolder values = (ResultHolder) argument;
                    int firstArg = values.first;
                    int secondArg = values.second;
                    int thirdArg = values.third;
                    int fourthArg = values.fourth;
                    DeviceSession session = context.session;
                    VNodeConfig state = context.state;
                    List devices = context.devices;
                    DaliRequest connection = context.connection;
                    long deviceId = context.deviceId;
                    session.submitTask(new StateApplyTask(session, connection, deviceId, state, firstArg, secondArg, thirdArg, fourthArg, devices));
                }
                return;
            }
            case 10: {
                EnergyScan scan = (EnergyScan) target;
                try {
                    // Kind 10 signals the scan by queuing 0. If the put is interrupted, the owner
                    // is told instead through onTaskFinished.
                    scan.completion.put(0);
                }
                catch (InterruptedException e2) {
                    EnergyScan2.onTaskFinished(scan.owner, (EnergyScan) argument);
                }
                return;
            }
            case 11: {
                // Kind 11 takes the polled addresses from argument and reads one status code per
                // address from the response buffer.
                DaliStatusScan scan = (DaliStatusScan) target;
                if (DeviceLog.logEnabled && request != null) {
                    DeviceLog.info("STATUS responses: " + UiUtils.toHex((byte[]) argument) + " <-- " + UiUtils.toHex(request.requestBuffer.toByteArray2()) + " /err: " + request.describeStatus(true));
                }
                // The scan state is set before validation, so it advances even when the response
                // is rejected. The early returns below skip the reset and do not count the unit as
                // done.
                scan.state = 2;
                if (request == null || (byte[]) argument == null || ((byte[]) argument).length == 0) {
                    DeviceLog.info("unexpected status response A");
                    return;
                }
                byte[] bs3 = request.responseBuffer.toByteArray2();
                if (bs3 == null) {
                    DeviceLog.info("unexpected empty responseStatus");
                    return;
                }
                Unit unit = request.unit;
                if (unit == null) {
                    DeviceLog.info("unexpected no unit");
                    return;
                }
                DaliBus bus2 = unit.getDaliBus();
                if (bus2 == null) {
                    DeviceLog.info("unexpected no bus");
                    return;
                }
                // Only as many entries as the shorter array holds are checked. With codes [0, 1,
                // 4] for addresses [3, 5, 7]: address 3 gets the request byte at index 0, address
                // 5 is logged and gets a null status, and address 7 is skipped because its low two
                // bits are zero.
                int minLen3 = Math.min(bs3.length, ((byte[]) argument).length);
                int count3 = 0;
                for (int index = 0; index < minLen3; ++index) {
                    byte idx3 = bs3[index];
                    byte[] statusBytes = null;
                    if (idx3 == 0) {
                        byte[] reqBytes = request.requestBuffer.toByteArray2();
                        // When the request buffer is shorter than the index, the status stays
                        // null.
                        if (reqBytes != null && index < reqBytes.length) {
                            statusBytes = new byte[]{reqBytes[index]};
                        }
                    } else {
                        if ((idx3 & 0x3) == 0) continue;
                        Locale locale = Locale.US;
                        DeviceLog.info(request.label + " Error {" + idx3 + "} status read #" + index + " on A" + ((byte[]) argument)[index]);
                    }
                    // An address with no online device is logged and left out of the count.
                    DaliDevice device = bus2.findOnlineDevice(((byte[]) argument)[index]);
                    if (device != null) {
                        device.setStatus(statusBytes);
                        ++count3;
                        continue;
                    }
                    DeviceLog.info(scan + ": handleStatusResult: unexpected: device missing");
                }
                // The update count grows and the unit details are marked dirty only when at least
                // one device received a status.
                if (count3 > 0) {
                    scan.updateCount += count3;
                    Unit busUnit = bus2.unit.unit;
                    if (busUnit != null) {
                        UnitDetails details = busUnit.getDetails();
                        if (details != null) details.markDirty(false, true);
                    }
                }
                request.reset();
                request.resetState();
                ++scan.unitsDone;
                return;
            }
            case 13: {
                TridonicDeviceReader reader = (TridonicDeviceReader) target;
                app.dali.ResultCallback callback = (app.dali.ResultCallback) argument;
                // Kinds 13 and 15 pass the reader and the request's ready flag to the optional
                // callback.
                if (callback != null) callback.onResult(reader, request.ready);
                return;
            }
            case 15: {
                PhilipsSrReader reader = (PhilipsSrReader) target;
                app.dali.ResultCallback callback = (app.dali.ResultCallback) argument;
                if (callback != null) callback.onResult(reader, request.ready);
                return;
            }
            default:
                ((BackendGateway) target).sendDaliResponse((PayloadHolder) argument, request);
        }
    }

    @Override
    public void onItemsChanged(Casa casa, List list) {
        StartupModePage page = (StartupModePage) target;
        // An empty selection changes nothing. Only a Scene item sets the startup scene.
        if (list.isEmpty() == false) {
            Displayable item = (Displayable) list.get(0);
            if (item instanceof Scene) {
                int n3 = ((Scene) item).position;
                Unit unit02 = (Unit)argument;
                unit02.setStartupScene(n3);
                // Position 0 selects the default startup mode and stays on the page. Any other
                // position selects scene mode and pops the back stack.
                if (n3 == 0) {
                    unit02.setStartupMode(UnitStartupMode.UnitStartupModeDefault);
                } else {
                    unit02.setStartupMode(UnitStartupMode.UnitStartupModeScene);
                    Casa casa2 = (Casa)page.requireActivity();
                    byte[] emptyBytes = UiUtils.emptyBytes;
                    casa2.getSupportFragmentManager().popBackStack();
                }
            }
        }
    }

    @Override
    public void onResult(DisplayUtils utils) {
        PageViewModel model = (PageViewModel) target;
        // The value pair fills tag info and faceplate key only where they are still null or
        // NotSet, so earlier choices are kept.
        if (utils instanceof ValueItem) {
            Pair pair = (Pair) ((ValueItem) utils).value;
            if (model.getTagInfo().getValue() == null || model.getTagInfo().getValue() == TagInfo.NotSet) {
                model.setTagInfo((TagInfo) pair.first);
            }
            if (model.faceplateData().getValue() == null || model.faceplateData().getValue() == FaceplateKey.NotSet) {
                FaceplateKey second = (FaceplateKey) pair.second;
                model.faceplateData().setValue(second);
            }
        }
        TagInfo request = (TagInfo) model.getTagInfo().getValue();
        ResultCallbackAdapter adapter = new ResultCallbackAdapter(model, 2);
        NfcVReader reader = (NfcVReader) model.reader;
        Executor executor = reader.executor;
        Context localContext = (Context)argument;
        // Starts an NFC read for the current tag info on the reader's executor, with results going
        // to a ResultCallbackAdapter in mode 2.
        executor.execute(new DeferredTask(reader, request, localContext, adapter, 8));
        model.setContext(localContext);
    }

    public void updateSelection(Direction direction, Direction previous, int mode) {
        Map map = (Map)target;
        // The map links each direction to its control.
        TaggedDispatcher dispatcher = (TaggedDispatcher)argument;
        // With mode 0, any non-null direction is notified with false. Otherwise a new direction is
        // notified with false, and a null or unchanged direction notifies the previous control
        // with true. For example, previous UP and direction null in mode 1 notifies UP with true.
        if (direction != null && mode == 0) {
            FixtureControl control = (FixtureControl)map.get(direction);
            if (control != null) dispatcher.notifyChanged(control, false);
        }
        else if (direction != null && direction != previous) {
            FixtureControl control = (FixtureControl)map.get(direction);
            if (control != null) dispatcher.notifyChanged(control, false);
        } else {
            FixtureControl control = (FixtureControl)map.get(previous);
            if (control != null) dispatcher.notifyChanged(control, true);
        }
    }

    @Override
    public void onResult(Unit unit, Command command, VarIntDataInput input) {
        ThreadPoolExecutor executor = Domain.threadPool;
        Domain domain = (Domain) target;
        Unit current = (Unit) argument;
        Device device = current.getDevice();
        JSONObject object = new JSONObject();
        // Device info is parsed only when at least 32 bytes are available; all available bytes are
        // read at once.
        if (input != null && input.getAvailable() >= 32) {
            try {
                byte[] bs = input.readBytes(input.getAvailable());
                String serial = UiUtils.formatSerial(UiUtils.toHex(Arrays.copyOfRange(bs, 16, 24)));
                // batch id is stored little-endian in bytes 8..11
                byte b8 = bs[8];
                // For example, bytes 8 to 11 of 0x01 0x02 0x03 0x04 give batchId 0x04030201.
                int v16 = (bs[9] & 0xff) << 8 | (b8 & 0xff);
                int v24 = (bs[10] & 0xff) << 16 | v16;
                object.put("batchId", bs[11] << 24 | v24);
                // The low six bits of byte 6 map codes 0, 50 and 51 to fixed names, and any other
                // code becomes two hex digits, so 5 gives "05". Bit 0x40 marks locked firmware.
                int typeCode = bs[6] & 0x3f;
                object.put("mcuType", typeCode == 0 ? "52840" : typeCode == 50 ? "52832" : typeCode == 51 ? "52833" : String.format("%02x", typeCode));
                object.put("isFirmwareLocked", (bs[6] & 0x40) != 0);
                object.put("mcuSerial", serial);
            }
            catch (JSONException | IOException iOException) {
                DeviceLog.error("Failed to parse device info", iOException);
            }
        }
        CloudConnector cloudConnector = domain.cloudConnector;
        Date date = new Date();
        SwitchDelegate delegate = new SwitchDelegate(6);
        // The report is sent even when the input was short and the object is empty. It runs once
        // the cloud connector is connected.
        cloudConnector.executeWhenConnected(new DeviceTrackingReport(cloudConnector, current.context, device, object, date, delegate, 0));
    }

    @Override
    public void hide() {
        ((View)target).setVisibility(4);
        DoneCallback callback = (DoneCallback)argument;
        if (callback != null) callback.onDone(true);
    }

    @Override
    public void onConfirm(boolean confirmed) {
        JSONObject json = (JSONObject)argument;
        UI factory = (UI)target;
        // On confirmation, opens AboutPage with a 600 by 700 rect anchored on a new View.
        if (confirmed) {
            ConfigPage scannerFragment = factory.scannerFragment;
            View view = new View(factory.casa);
            Rect rect = BaseScreenFragment.rectOf(600, 700);
            AboutPage aboutPage = (AboutPage)UI.openPage(factory.casa, "AboutPage", AboutPage.class, true, true, scannerFragment, view, rect);
            try {
                (aboutPage.json = new JSONObject(json.toString())).put("version", null);
            }
            catch (JSONException e2) {
                DeviceLog.error(aboutPage + "init " + e2, e2);
            }
        } else {
            String lastNetworkName = UI.lastNetworkName;
        }
    }

    @Override
    public void onResult(Fixture fixture) {
        LampPage page = (LampPage)target;
        // The node type is derived from the fixture, and the list is refreshed only when creating
        // the virtual node returns non-null.
        VNodeType type = NodeController.typeFromModel(fixture);
        if (page.createVirtualNode((NodeController)argument, type) != null) {
            page.refreshVirtualNodes();
        }
    }
}
