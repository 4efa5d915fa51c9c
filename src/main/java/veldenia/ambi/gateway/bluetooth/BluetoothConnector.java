/*
 * Scans for Bluetooth LE advertisements and turns each one into a tracked unit connection,
 * peripheral, provisioning device or network gateway, and ties scanning and teardown to the host
 * lifecycle. Raw results enter through onScanResult, which hands the device and record bytes to
 * eventHandler. onLeScanResult and onDemoLedScan pull the name and service UUID out of the
 * advertising fields, and parseAdvertisement decodes the manufacturer payload by its leading
 * 16-bit type and updates the matching objects. Those objects live in the devices, m_peripherals
 * and m_teslaDevices lists, each guarded by its own monitor, while activeConnections and the scan
 * state are guarded by lock. onCreate, onStart, onStop and onDestroy register the adapter
 * receiver, start and stop scanning and a 500 ms timer, and finally clear every list and quit the
 * handler loopers.
 */
package veldenia.ambi.gateway.bluetooth;




import model.Network2;
import app.model.Scene;
import app.bluetooth.gatt.DeviceAction;
import app.messaging.GenericItemBinding;
import messaging.StateReceiver;

import net.torranor.NetworkSettings;

import app.bluetooth.BleScannerManager;
import app.bluetooth.ListItem;
import veldenia.ambi.core.bluetooth.scanner.ScanRecord;

import app.log.DeviceLog;
import app.log.DisplayUtils;
import app.log.VarIntDataInput;

import app.tasks.DispatchTask;

import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.CallbackWrapper;
import app.bluetooth.gatt.ConnectionState;
import app.bluetooth.gatt.ConnectorLooperTask;
import app.bluetooth.gatt.DoneCallback;
import app.bluetooth.gatt.GattConnection;
import app.bluetooth.gatt.ProvisioningConnection;
import app.bluetooth.gatt.GattStepTask;
import app.bluetooth.gatt.ResultHandler;
import app.bluetooth.gatt.SignedDataTask;
import app.bluetooth.gatt.WriteByteTask;

import app.ble.SecureConnection;
import app.ble.UnitCommandQueue;

import app.bluetooth.commands.BluetoothCommandQueue;
import app.bluetooth.commands.BluetoothGatewayConnection;

import app.ui.handlers.ResultCallback;

import app.ui.listeners.DialogClickHandler;

import app.device.CompositeController;
import app.device.Device;

import errors.ErrorLog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycle;

import veldenia.ambi.core.bluetooth.scanner.ScanFilter;
import veldenia.ambi.core.bluetooth.scanner.ScanResult;
import veldenia.ambi.core.bluetooth.scanner.ScanSettings;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Timer;
import java.util.UUID;

import javax.crypto.NoSuchPaddingException;

import app.model.Beacon;
import app.model.Bits128;
import app.model.Cell;
import app.model.FirmwareGrade;
import app.model.FirmwareVariant;
import app.model.Fixture;
import app.model.FixtureStatus;
import app.model.MacAddress;
import app.model.NetworkStatus;
import app.model.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothConnector extends ListItem implements DefaultLifecycleObserver {
    /**
     * Each public UUID constant is assigned once in the static block below. translateUuid maps the
     * six uuidCa* ids onto scanServiceUuid and the alias ids.
     */
    public static final UUID deviceUuid;
    public static final UUID scanServiceUuid;
    public static final UUID uuidCa50;
    public static final UUID uuidCa51;
    public static final UUID uuidCa52;
    public static final UUID uuidCa53;
    public static final UUID uuidCa54;
    public static final UUID uuidCa5a;
    public static final UUID uuidAlias1;
    public static final UUID uuidAlias2;
    public static final UUID uuidAlias3;
    public static final UUID characteristicUuid9;
    public static final UUID characteristicUuidA;
    public static final UUID characteristicUuid8;
    public static final UUID characteristicUuid7;
    public static final UUID SETUP_CHAR_UUID;
    public static final UUID veldeniaServiceUuid;
    /**
     * May be null. getCentralState, the inner path of startBluetooth and setScanning each check it
     * before use.
     */
    public final BluetoothAdapter m_adapter;
    public final LocationManager m_locationManager;
    public final Domain domain;
    public final Casa activity;
    /**
     * Every known unit connection, found by MAC address through findDeviceById. Writers and
     * copyDevices synchronize on this list itself, not on lock.
     */
    public final ArrayList<BtDeviceConnection> devices = new ArrayList<>();
    /**
     * Provisioning devices found by onDemoLedScan, matched first by name and then by
     * BluetoothDevice. Adds and clears synchronize on the list.
     */
    public final ArrayList<ProvisioningConnection> m_teslaDevices = new ArrayList<>();
    /**
     * Peripherals advertising deviceUuid, filled from parseAdvertisement and kept the same way as
     * m_teslaDevices.
     */
    public final ArrayList<GattConnection> m_peripherals = new ArrayList<>();
    /**
     * Connections waiting for a config load. processConfigQueue only looks at the head, under this
     * list's monitor.
     */
    public final ArrayList<BtDeviceConnection> configQueue = new ArrayList<>();
    /**
     * Connections waiting for a crash read, taken head-first by processCrashQueue.
     */
    public final ArrayList<BtDeviceConnection> crashQueue = new ArrayList<>();
    /**
     * This list is pruned and cleared only while lock is held.
     */
    public final ArrayList<BtDeviceConnection> activeConnections = new ArrayList<>();
    /**
     * When set, onLeScanResult appends this gateway's RSSI readings from matching advertisements
     * to rssiSamples.
     */
    public Device connectedGateway;
    public ArrayList<Integer> rssiSamples;
    /**
     * Guards activeConnections and the scan state changed in setScanning. setScanning also waits
     * on it for up to 100 ms after stopping a scan.
     */
    public final Object lock = new Object();
    /**
     * onDestroy quits the loopers of both handlers and nulls the fields. onScanResult sends
     * nothing while eventHandler is null.
     */
    public Handler backgroundHandler;
    public Handler eventHandler;
    /**
     * Set and cleared only in setScanning. Together with m_scanCallback it lets setScanning skip
     * calls that would change nothing.
     */
    public boolean m_isScanning;
    public boolean connecting;
    public StateReceiver m_bluetoothStateReceiver;
    public int m_connectionCount;
    public int connectionState = 1;
    /**
     * Set when onStop takes the full teardown path, and cleared in onStart.
     */
    public boolean backgrounded;
    /**
     * When true, onLeScanResult stops feeding RSSI readings into parsed connections.
     */
    public boolean m_suppressUpdates;
    /**
     * Time of the newest scan result that produced a connection without a gateway. It only moves
     * forward.
     */
    public long m_lastScanResultReceivedAt;

    public ListItem m_scanCallback;
    /**
     * Set at onStop and cleared at onStart. setScanning reads it to pick the filtered background
     * scan on SDK 27 and later.
     */
    public boolean m_backgroundBackgrounded;
    /**
     * Wall-clock time of the last successful inner startBluetooth call.
     */
    public long m_startTime;
    /**
     * The timer and its task exist together. onStart creates both for a 500 ms period when m_timer
     * is null, and onStop cancels and nulls both.
     */
    public Timer m_timer;
    /**
     * Running count of raw scan results, passed as arg1 of each event message. onCreate and close
     * reset it to 0.
     */
    public int scanResultCount;
    public DispatchTask m_timerTask;
    /**
     * While true, startBluetooth(true) returns false at once without asking to enable the adapter.
     */
    public boolean m_enablePending;

    /**
     * Keeps the host activity, location manager, adapter and domain. The adapter and location
     * manager may be null and are checked where they are used.
     */
    public BluetoothConnector(Lifecycle appContext, Casa activity, LocationManager locationManager, BluetoothAdapter adapter, Domain domain) {
        this.activity = activity;
        m_locationManager = locationManager;
        m_adapter = adapter;
        this.domain = domain;
        // The connector registers itself with appContext so that its onStop, onStart, onCreate and onDestroy overrides are
        // called.
        appContext.addObserver(this);
    }

    /**
     * Queues a WriteByteTask carrying the blink duration on the device's own operation queue, with
     * callback as its completion. A null or non-Bluetooth device is ignored and callback is never
     * called, unlike the update and refresh helpers below, which report false.
     */
    public static void blinkDevice(Device device, int ms, DoneCallback callback) {
        if (device != null && device.isBluetooth()) {
            BtDeviceConnection conn = (BtDeviceConnection) device;
            DeviceLog.info(conn + " blink duration=" + ms);
            DeviceAction writeByteTask = new WriteByteTask(conn, conn, ms);
            writeByteTask.completion = callback;
            writeByteTask.timestamp = 15000L;
            conn.enqueueOperation(writeByteTask);
        }
    }

    /**
     * Maps ids by position in two parallel arrays. uuidCa5a goes to scanServiceUuid; uuidCa50,
     * uuidCa51 and uuidCa54 go to uuidAlias2; uuidCa52 goes to uuidAlias1 and uuidCa53 to
     * uuidAlias3. Any other id, null included, is returned unchanged.
     */
    public static UUID translateUuid(UUID u) {
        UUID[] source = {uuidCa5a, uuidCa50, uuidCa51, uuidCa52, uuidCa53, uuidCa54};
        UUID[] target = {scanServiceUuid, uuidAlias2, uuidAlias2, uuidAlias1, uuidAlias3, uuidAlias2};

        for (int i = 0; i < source.length; i++) {
            if (source[i].equals(u)) {
                return target[i];
            }
        }

        return u;
    }

    /**
     * A Bluetooth device counts as extended when its protocol version is 5 or more or its firmware
     * version is 5642 or more. For example, protocol 3 with firmware 5700 qualifies, while
     * protocol 4 with firmware 5600 does not. Null and non-Bluetooth devices give false.
     */
    public static boolean isExtendedDevice(Device device) {
        if (device != null && device.isBluetooth()) {
            BtDeviceConnection conn = (BtDeviceConnection) device;
            if (conn.protocolVersion >= 5 || conn.firmwareVersion >= 5642) {
                return true;
            }
        }

        return false;
    }

    // Returns the offset of the length byte of the advertising field with the given type, or -1.
    public static int findAdField(int type, byte[] adData) {
        int offset = 0;

        // Each advertising field is a length byte, a type byte and length-1 data bytes, so the
        // next field starts length+1 bytes on. For {2,1,6,3,3,0xAA,0xFE} the walk sees type 1 at
        // offset 0 and type 3 at offset 3.
        while (offset + 1 < adData.length) {
            int length = Byte.toUnsignedInt(adData[offset]);
            // A zero length ends the list. A field whose last byte, at offset+length, would lie
            // past the array stops the search instead of being read.
            if (length == 0 || offset + length >= adData.length) {
                break;
            }

            if (Byte.toUnsignedInt(adData[offset + 1]) == type) {
                return offset;
            }

            offset += length + 1;
        }

        return -1;
    }

    /**
     * Reads the first 128-bit service UUID from a complete list (type 7) or, failing that, an
     * incomplete list (type 6). It returns null when neither field exists or its data is shorter
     * than 16 bytes. Further UUIDs in the list are ignored.
     */
    public static UUID parseServiceUuid(byte[] adData) {
        int offset = findAdField(7, adData);
        if (offset == -1) {
            offset = findAdField(6, adData);
        }

        if (offset == -1 || Byte.toUnsignedInt(adData[offset]) - 1 < 16) {
            return null;
        }

        // The 16 bytes are little-endian, so bytes 8 to 15 form the most significant half and
        // bytes 0 to 7 the least significant.
        byte[] adFieldDataBuffer = new byte[16];
        System.arraycopy(adData, offset + 2, adFieldDataBuffer, 0, 16);
        ByteBuffer bb = ByteBuffer.wrap(adFieldDataBuffer).order(ByteOrder.LITTLE_ENDIAN);
        long high = bb.getLong(8);
        long low = bb.getLong(0);
        return new ParcelUuid(new UUID(high, low)).getUuid();
    }

    /**
     * Hands the unit, the unit's context network and the reset flag to pairToNetwork, with no
     * cell. For a Bluetooth device, unit must not be null because unit.context is read. A null or
     * non-Bluetooth device reports false to callback at once.
     */
    public static void updateFixtureConfig(Device device, Unit unit, boolean reset, DoneCallback callback) {
        if (device != null && device.isBluetooth()) {
            BtDeviceConnection conn = (BtDeviceConnection) device;
            conn.pairToNetwork(unit, null, unit.context, reset, callback);
        } else {
            callback.onDone(false);
        }
    }

    /**
     * Like updateFixtureConfig, but passes a network and cell with no unit.
     */
    public static void updateNetworkConfig(Device device, Network2 network2, Cell cell, boolean reset, DoneCallback callback) {
        if (device != null && device.isBluetooth()) {
            BtDeviceConnection conn = (BtDeviceConnection) device;
            conn.pairToNetwork(null, cell, network2, reset, callback);
        } else {
            callback.onDone(false);
        }
    }

    /**
     * Delegates to pairUnit. Null or non-Bluetooth devices report false.
     */
    public static void refreshDevice(Device device, DoneCallback callback) {
        if (device != null && device.isBluetooth()) {
            BtDeviceConnection conn = (BtDeviceConnection) device;
            conn.pairUnit(callback);
        } else {
            callback.onDone(false);
        }
    }

    /**
     * Queues a step-2 GattStepTask whose completion wraps callback together with the device's
     * unit. The unit, when present, is marked hidden before the task is queued, and noRedirect is
     * set. Null or non-Bluetooth devices report false.
     */
    public static void requestFixtureStatus(Device device, DoneCallback callback) {
        if (device != null && device.isBluetooth()) {
            BtDeviceConnection conn = (BtDeviceConnection) device;
            DeviceAction instance = new GattStepTask(conn, conn, 2);
            Unit unit = conn.unit;
            instance.completion = new CallbackWrapper(unit, callback, 1);
            instance.timestamp = 15000L;
            if (unit != null) {
                unit.hidden = true;
            }

            instance.noRedirect = true;
            conn.enqueueOperation(instance);
            return;
        }

        callback.onDone(false);
    }

    static {
        // Fills the UUID constants. Short ids are expanded by UiUtils.characteristicUuid,
        // parseUuid and aliasUuid. Because the fields are static final, they are set before any
        // method here runs.
        veldeniaServiceUuid = UUID.fromString("a797c07b-ad57-4402-85ab-ffb3534c4fc7");
        characteristicUuid7 = UiUtils.characteristicUuid("7");
        characteristicUuid8 = UiUtils.characteristicUuid("8");
        characteristicUuid9 = UiUtils.characteristicUuid("9");
        characteristicUuidA = UiUtils.characteristicUuid("a");
        deviceUuid = UUID.fromString("50b2a95b-9776-414f-abcd-7b8d5714fb2b");
        SETUP_CHAR_UUID = UUID.fromString("f96e6bb8-e12f-4787-88d8-629c8fa57fed");
        uuidCa5a = UiUtils.parseUuid("ca5a");
        uuidCa50 = UiUtils.parseUuid("ca50");
        uuidCa51 = UiUtils.parseUuid("ca51");
        uuidCa52 = UiUtils.parseUuid("ca52");
        uuidCa53 = UiUtils.parseUuid("ca53");
        uuidCa54 = UiUtils.parseUuid("ca54");
        scanServiceUuid = UiUtils.parseUuid("fe4d");
        uuidAlias1 = UiUtils.aliasUuid("0001");
        uuidAlias2 = UiUtils.aliasUuid("0002");
        uuidAlias3 = UiUtils.aliasUuid("0003");
    }

    /**
     * Only hands off the result. Message what 1 carries the post-incremented scanResultCount in
     * arg1 (0 for the first result), the RSSI in arg2, and an array of the BluetoothDevice and raw
     * record bytes as obj. Results are dropped while eventHandler is null or the domain is
     * closing.
     */
    @Override
    public final void onScanResult(ScanResult scanResult) {
        BluetoothDevice device = scanResult.device;
        int rssi = scanResult.rssi;
        ScanRecord scanRecord = scanResult.scanRecord;
        Handler handler = this.eventHandler;

        if (handler != null && !domain.closing) {
            handler.sendMessage(handler.obtainMessage(1, scanResultCount++, rssi, new Object[]{device, scanRecord.bytes}));
        }
    }

    /**
     * Resolves the connection for an advertisement in stages: by MAC address in devices, then by
     * BluetoothDevice in devices, then by BluetoothDevice among each network's gateway device.
     * When requiredGrade is non-null and differs from a found connection's grade, that connection
     * is discarded through removeDevice, which posts event 35. If nothing usable is left, a new
     * connection is created and added to devices.
     */
    public final BtDeviceConnection getOrCreateDevice(MacAddress macAddress, BluetoothDevice device, int protocolVersion, FirmwareGrade requiredGrade, FirmwareVariant variant) {
        BtDeviceConnection connection = findDeviceById(macAddress);

        if (connection == null || requiredGrade != null && requiredGrade != connection.getFirmwareGrade()) {
            if (connection != null) {
                removeDevice(connection);
            }

            connection = null;
            if (device != null) {
                // This iterates a snapshot so that adds and removes on devices during the loop
                // don't disturb it.
                for (BtDeviceConnection device1 : copyDevices()) {
                    if (device.equals(device1.device)) {
                        connection = device1;
                        break;
                    }
                }

                // A match found here is a network gateway's device and is returned without being
                // added to devices.
                if (connection == null) {
                    for (Network2 network : (ArrayList<Network2>) domain.getNetworks()) {
                        BaseGateway gateway = network.controller.bluetoothController;
                        if (gateway != null) {
                            BtDeviceConnection matchedDevice = gateway.device;
                            if (device.equals(matchedDevice.device)) {
                                connection = matchedDevice;
                                break;
                            }
                        }
                    }
                }
            }

            if (connection == null || requiredGrade != null && requiredGrade != connection.getFirmwareGrade()) {
                if (connection != null) {
                    removeDevice(connection);
                }

                // A BluetoothGatewayConnection is made only for protocol below 10 with the regular
                // grade and the legacy variant. Everything else gets a SecureConnection, including
                // any call with a null requiredGrade. For example, protocol 4, regular and legacy
                // gives the gateway type, while protocol 12 gives the secure type.
                connection = protocolVersion < 10 && requiredGrade == FirmwareGrade.FirmwareGradeRegular && variant == FirmwareVariant.FirmwareVariant_Legacy ? new BluetoothGatewayConnection(macAddress, this) : new SecureConnection(macAddress, this);
                connection.firmwareVariant = variant;
                synchronized (devices) {
                    devices.add(connection);
                }
            }
        }

        return connection;
    }

    /**
     * Adds the central state code from getCentralState and one diagnostics object for each known
     * connection.
     */
    public final void addDiagnostics(JSONObject diagnostics) {
        try {
            diagnostics.put("centralManagerState", getCentralState());
            JSONArray devicesArray = new JSONArray();
            // The devices lock is held while building. A JSON error is logged and leaves the
            // diagnostics without the devices array.
            synchronized (devices) {
                for (BtDeviceConnection device : devices) {
                    devicesArray.put(device.buildDiagnostics());
                }
            }
            diagnostics.put("devices", devicesArray);
        } catch (JSONException e) {
            DeviceLog.error(this + " " + "buildDiagnostics " + e, e);
        }
    }

    /**
     * Encodes the adapter state as 0 to 4: 4 when scanning with open connections, 3 when only
     * connected, 2 when only scanning, 1 when the adapter is on but idle, and 0 when there is no
     * adapter, or it is off with no scan or connection. Each hasConnectedDevices call prunes
     * first, so closed links never count.
     */
    public final int getCentralState() {
        int int_0 = 0;
        if (m_adapter != null) {
            if (m_isScanning && hasConnectedDevices()) {
                int_0 = 4;
            } else if (hasConnectedDevices()) {
                int_0 = 3;
            } else if (m_isScanning) {
                int_0 = 2;
            } else if (m_adapter.isEnabled()) {
                int_0 = 1;
            }
        }

        return int_0;
    }

    /**
     * Starts a config load for the head of configQueue. A head with no fixture is dropped and the
     * method returns, so at most one entry is dropped per call. Otherwise this method leaves the
     * head in the queue, marks its fixture as loading, and queues a step-3 GattStepTask with a
     * ResultCallback on that connection.
     */
    public final void processConfigQueue() {
        BtDeviceConnection conn;
        Fixture fixture;

        synchronized (configQueue) {
            if (configQueue.isEmpty()) {
                return;
            }

            conn = (BtDeviceConnection) configQueue.get(0);
            if (conn.getFixture() == null) {
                configQueue.remove(0);
                return;
            }
        }

        // The queue monitor is already released here, so other threads can add entries while the
        // task is built and queued.
        DeviceLog.info(this + "loadConfig " + conn);
        fixture = conn.getFixture();
        fixture.status = FixtureStatus.FixtureStatusLoading;
        ResultCallback callback = new ResultCallback(this, conn, fixture, 3);
        DeviceAction task = new GattStepTask(conn, conn, 3);
        task.completion = callback;
        task.timestamp = 15000L;
        task.cancelled = true;
        conn.enqueueOperation(task);
    }

    /**
     * Reads the crash data of the head of crashQueue with a SignedDataTask whose binding and
     * result handler refer back to this connector. The head is not removed here, and an empty
     * queue does nothing.
     */
    public final void processCrashQueue() {
        BtDeviceConnection conn;
        synchronized (crashQueue) {
            if (crashQueue.isEmpty()) {
                return;
            }

            conn = (BtDeviceConnection) crashQueue.get(0);
        }

        DeviceLog.info(this + "loadCrash " + conn);
        ResultHandler handler = new ResultHandler(this, 0, conn);
        GenericItemBinding binding = new GenericItemBinding(this, conn, handler, 22, false);
        DeviceAction task = new SignedDataTask(conn, conn, binding, 1);
        task.timestamp = 15000L;
        task.cancelled = true;
        conn.enqueueOperation(task);
    }

    /**
     * Prunes closed links under lock. It returns true when the domain is not in multi mode, or
     * when it is and at least 4 connections are active. For example, multi mode with 3 active
     * connections gives false.
     */
    public final boolean canAcceptDevice() {
        synchronized (lock) {
            this.pruneConnectedDevices();
            return !this.domain.multi || activeConnections.size() >= 4;
        }
    }

    /**
     * Decodes a manufacturer payload whose first unsigned 16-bit value selects the format. Type
     * 19456 is matched against configured beacons and always yields null, and 51804 is a signed
     * info record. Types 23242 and 49923 fall through to the shared decoding after the switch, and
     * any other type gives null. The result is the object the advertisement updated, or null when
     * nothing is tracked.
     */
    public final BtDeviceConnection parseAdvertisement(VarIntDataInput input, UUID serviceUuid, String name, BluetoothDevice device, int rssi) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        BtDeviceConnection conn;
        int type = input.readUnsignedShort();
        boolean isTeslaDevice;
        boolean unitEnabled;
        Domain domain = this.domain;
        SimpleDateFormat format;
        switch (type) {
            case 19456:
                // iBeacon advertisement
                if (!domain.beaconEnabled) {
                    return null;
                }

                // Only a sub-record of type 2 and length 21 is read: 16 UUID bytes, 2 major bytes,
                // 2 minor bytes and 1 transmit power byte add up to 21.
                byte beaconType = input.readByte();
                byte beaconLength = input.readByte();
                if (beaconType == 2 && beaconLength == 21) {
                    UUID advertisedUuid = new UUID(Long.reverseBytes(Bits128.readFrom(input, 8).toLong()), Long.reverseBytes(Bits128.readFrom(input, 8).toLong()));
                    int beaconMajor = input.readUnsignedShort();
                    int beaconMinor = input.readUnsignedShort();
                    float txPower = (float) input.readByte();

                    // Proximity test: the RSSI must exceed txPower + |0.05 × txPower|. With
                    // txPower -59 the bar is -59 + 2.95 = -56.05, so an RSSI of -50 activates and
                    // -60 does not.
                    if ((float) rssi > Math.abs(0.05F * txPower) + txPower) {
                        List<Beacon> beacons = new ArrayList<>();

                        // Candidates come from loaded networks only. Each network gives its own
                        // beacon when that beacon has a scene. When that network beacon exists and
                        // is enabled, it also gives one copy per enabled unit beacon with a scene.
                        // Each copy carries the unit's major and minor when they are positive,
                        // capped at 65535, and the unit's scene.
                        for (Network2 network : (ArrayList<Network2>) domain.getNetworks()) {
                            if (!network.isLoaded()) {
                                continue;
                            }

                            Beacon beacon = (Beacon) network.getSettings().data;
                            if (beacon != null && beacon.enabled) {
                                if (beacon.scene != null) {
                                    beacons.add(beacon);
                                }

                                for (Unit unit : (ArrayList<Unit>) network.getUnits()) {
                                    Beacon b = unit.beacon;
                                    if (b != null && b.scene != null && b.enabled) {
                                        Beacon newBeacon = beacon.copy();
                                        newBeacon.txPower = 1;
                                        newBeacon.setPower(0);
                                        int major = b.major;
                                        if (major > 0) {
                                            newBeacon.major = Math.min(major, 65535);
                                        }

                                        int minor = b.minor;
                                        if (minor > 0) {
                                            newBeacon.minor = Math.min(minor, 65535);
                                        }

                                        Scene scene = b.scene;
                                        if (scene != null) {
                                            newBeacon.scene = scene;
                                            newBeacon.sceneId = scene.sceneId;
                                        }

                                        beacons.add(newBeacon);
                                    }
                                }
                            }
                        }

                        // Every candidate whose UUID, major and minor all match activates its
                        // scene at full level, connecting its network first if needed. Several
                        // matches activate several scenes.
                        for (Beacon beacon : beacons) {
                            UUID beaconUuid = UiUtils.parseUuid(beacon.uuid);
                            if (beaconUuid.equals(advertisedUuid) && beacon.major == beaconMajor && beacon.minor == beaconMinor && beacon.scene != null) {
                                Network2 network = beacon.scene.network;
                                DeviceLog.info("parseBeacon: activate scene " + beacon.scene);
                                if (!network.connected) {
                                    network.connect();
                                }

                                network.controller.setEffectLevel(1.0F, beacon.scene);
                            }
                        }

                        return null;
                    }
                    return null;
                }
                return null;
            case 51804:
                // Fixed layout after the type: a 6-byte MAC, 4 ignored bytes, firmware and fixture
                // id as unsigned shorts, a 6-byte network id, a unit id byte and 2 ignored bytes,
                // then a 4-byte digest. pos and mac mark the start and end of the 23 bytes that
                // the digest covers.
                int pos = input.getPosition();
                byte[] macBytes = input.readBytes(6);
                MacAddress address = new MacAddress(macBytes);
                input.readInt();
                int fw = input.readUnsignedShort();
                int fixtureId = input.readUnsignedShort();
                long networkUuid1 = input.readUInt48();
                int unitId = input.readByte() & 0xFF;
                input.readUnsignedShort();
                int mac = input.getPosition();
                int digest3 = input.readInt();

                Network2 net1 = null;
                // A zero network id means no network. Otherwise the id is written as 12 lowercase
                // hex digits, so 0x1A2B becomes 000000001a2b, and findOrCreateNetwork is called
                // for it with create set.
                if (networkUuid1 != 0L) {
                    String k = String.format("%012x", networkUuid1);
                    net1 = domain.findOrCreateNetwork(k, true);
                }

                // The digest is checked only for a nonzero unit id on a loaded network that has a
                // visitorKey. A MAC keyed with that key over the covered bytes gives 16 bytes, and
                // their first 4 must equal the advertised digest. On a mismatch the network is
                // dropped for this advertisement, but the device is still recorded below.
                if (unitId != 0 && net1 != null) {
                    byte[] bArr = net1.visitorKey;
                    if (bArr != null) {
                        if (net1.status == NetworkStatus.NetworkStatusLoaded) {
                            NetworkSettings settings = new NetworkSettings(bArr);
                            settings.updateMac(input.getBuffer(), pos, mac - pos);
                            byte[] digest = new byte[16];
                            settings.finishMac(digest);
                            VarIntDataInput reader = new VarIntDataInput(digest, 0, digest.length);
                            int digest2 = reader.readInt();
                            if (digest2 != digest3) {
                                DeviceLog.info(String.format("BT: infoDigestFail %08x != %08x", digest3, digest2));
                                net1 = null;
                            }
                        }
                    }
                }

                // The lookup uses protocol 0, no required grade and the legacy variant, so any new
                // entry made here is a SecureConnection. infoChanged is worked out before the
                // fields are overwritten. A stored firmware version of 0 also counts as a change.
                conn = this.getOrCreateDevice(address, device, 0, null, FirmwareVariant.FirmwareVariant_Legacy);
                boolean infoChanged = unitId != conn.unitID || networkUuid1 != conn.networkUUID || conn.firmwareVersion == 0;
                conn.deviceName = name;
                conn.address = address;
                conn.setDevice(device);
                conn.lastCloseTime = System.currentTimeMillis();
                conn.setUnitId(unitId);
                conn.networkUUID = networkUuid1;
                conn.network = net1;
                conn.firmwareVersion = fw;
                conn.setFixture(domain.getFixture(fixtureId));
                conn.protocolVersion = 0;
                if (net1 != null) {
                    Unit unit = net1.findUnitByAddress(address);
                    if (unit != null) {
                        unit.setDevice(conn);
                        int unitFirmware = conn.firmwareVersion;
                        if (unitFirmware > 0 && unitFirmware != unit.firmware) {
                            unit.firmware = unitFirmware;
                        }
                    }
                }

                if (infoChanged) {
                    domain.postEvent(34, conn);
                }

                // The persister gets the fixture, firmware, MAC and network id on every such
                // advertisement, whether anything changed or not.
                domain.devicePersister.track(fixtureId, fw, address.toLong(), networkUuid1);
                return conn;
            case 23242:
            case 49923:
                break;
            // Unknown payload types produce no object.
            default:
                format = DeviceLog.timeFormat;
                return null;
        }

        // Peripherals advertising deviceUuid are found by name, then by BluetoothDevice, and are
        // otherwise created and added to m_peripherals. The two payload bytes after the type are
        // skipped. Event 42 is posted only while the stored RSSI is still 0, which is the first
        // reading.
        if (Objects.equals(serviceUuid, deviceUuid)) {
            GattConnection connection = findPeripheral(name);

            if (connection == null) {
                if (device != null) {
                    for (GattConnection connection1 : new ArrayList<>(m_peripherals)) {
                        if (device.equals(connection1.device)) {
                            connection = connection1;
                            break;
                        }
                    }
                }

                if (connection == null) {
                    connection = new GattConnection(this);
                    synchronized (m_peripherals) {
                        m_peripherals.add(connection);
                    }
                }
            }

            input.readByte();
            input.readUnsignedByte();
            connection.name = name;
            connection.setDevice(device);
            connection.lastCloseTime = System.currentTimeMillis();
            boolean z = connection.rssi == 0;
            connection.recordRssi(rssi);
            if (z) {
                domain.postEvent(42, connection);
            }

            return connection;
        } else {
            BtDeviceConnection conn2;
            // The long form is used when at least 22 bytes remain. It holds a MAC, fixture id,
            // vendor id, a shared firmware field, update state, network id, unit id, a flags byte,
            // a status byte and a flags word. Type 49923 sets legacyUuids on the connection.
            if (input.available() >= 22) {
                isTeslaDevice = type == 49923;
                byte[] addr = input.readBytes(6);
                MacAddress mac2 = new MacAddress(addr);
                int fixtureId = input.readUnsignedShort();
                byte vendorId = input.readByte();
                int firmware = input.readUnsignedShort();
                int updateState = input.readByte() & 0xFF;
                long networkId = input.readUInt48();
                int unitId = input.readByte() & 0xFF;

                int flagsByte1 = input.readByte() & 0xFF;
                byte statusByte = input.readByte();
                int flagsWord = input.readUnsignedShort();
                Fixture fixture = this.domain.getFixture(fixtureId);
                String tag = this.domain.pendingTag;
                // The advertisement is skipped when its fixture is loaded, domain.pendingTag is
                // set, and that tag differs from the fixture's vendor. With no pending tag, or
                // with an unloaded fixture, it always passes.
                if (fixture.status != FixtureStatus.FixtureStatusLoaded || tag == null) {
                    unitEnabled = false;
                } else {
                    unitEnabled = !tag.equals(fixture.vendor);
                }

                if (unitEnabled) {
                    return null;
                }

                FirmwareVariant fwVariant;
                // The top three bits of flagsByte1 pick the firmware variant and the low five bits
                // give the protocol version. For example, 0x4A gives variant index 2 and protocol
                // 10. An index past the end of FirmwareVariant.all falls back to Legacy.
                int variantIndex = flagsByte1 >> 5 & 7;
                if (variantIndex >= 0) {
                    FirmwareVariant[] variants = FirmwareVariant.all;
                    if (variantIndex < variants.length) {
                        fwVariant = variants[variantIndex];
                    } else {
                        fwVariant = FirmwareVariant.FirmwareVariant_Legacy;
                    }
                } else {
                    fwVariant = FirmwareVariant.FirmwareVariant_Legacy;
                }

                int protocolVersion = flagsByte1 & 31;
                // Bit 0x10 of the flags word selects the extended grade. A regular device without
                // bit 0x80 is treated as protocol 0. So flagsByte1 0x4A with flags word 0x0000
                // gives protocol 0, and with flags word 0x0080 keeps protocol 10.
                FirmwareGrade grade = (flagsWord & 16) != 0 ? FirmwareGrade.FirmwareGradeExtended : FirmwareGrade.FirmwareGradeRegular;
                if (grade == FirmwareGrade.FirmwareGradeRegular && (flagsWord & 128) == 0) {
                    protocolVersion = 0;
                }

                Network2 localNet2AfterLegacy = null;
                if (networkId != 0L) {
                    String k2 = String.format("%012x", networkId);
                    localNet2AfterLegacy = domain.findOrCreateNetwork(k2, true);
                }

                conn2 = this.getOrCreateDevice(mac2, device, protocolVersion, grade, fwVariant);
                // infoChanged compares against the stored values before they are replaced. A
                // stored RSSI of 0 also counts as a change.
                boolean infoChanged = unitId != conn2.unitID || networkId != conn2.networkUUID || conn2.rssi == 0;
                conn2.legacyUuids = isTeslaDevice;
                conn2.deviceName = name;
                conn2.address = mac2;
                conn2.setDevice(device);
                conn2.lastCloseTime = System.currentTimeMillis();
                conn2.setUnitId(unitId);
                conn2.vendorId = vendorId;
                conn2.networkUUID = networkId;
                conn2.network = localNet2AfterLegacy;
                // Bits 0x08 and 0x100 say what the shared firmware field holds. With 0x08 clear it
                // is main firmware; with 0x08 set and 0x100 clear it is vendor firmware; with both
                // set it is the hardware revision. Main firmware below 5376 also sets bit 0x20 in
                // the stored flags, so firmware 5300 with flags 0x0000 is stored with 0x0020.
                if ((flagsWord & 8) == 0) {
                    if (firmware != conn2.firmwareVersion) {
                        infoChanged = true;
                    }

                    if (firmware < 5376) {
                        flagsWord |= 32;
                    }

                    conn2.firmwareVersion = firmware;
                } else if ((flagsWord & 256) == 0) {
                    if (firmware != conn2.vendorFirmwareVersion) {
                        infoChanged = true;
                    }

                    conn2.vendorFirmwareVersion = firmware;
                } else {
                    if (firmware != conn2.hardwareRevision) {
                        infoChanged = true;
                    }

                    conn2.hardwareRevision = firmware;
                }

                // The fixture is replaced only when it is missing or has a different fixture id;
                // otherwise the existing object is kept.
                if (conn2.getFixture() == null || conn2.getFixture().fixtureId != fixtureId) {
                    conn2.setFixture(fixture);
                }

                conn2.flags = flagsWord;
                // updateChanged collects changes to the unit's state: update state, protocol,
                // status byte, the variant setting and the lock bit. It leads to
                // notifyStateChanged only when a unit is found below.
                boolean updateChanged = false;
                if (conn2.updateState != updateState) {
                    updateChanged = true;
                    conn2.updateState = updateState;
                }

                if (conn2.protocolVersion != protocolVersion) {
                    updateChanged = true;
                    conn2.protocolVersion = protocolVersion;
                }

                if (conn2.statusByte != statusByte) {
                    updateChanged = true;
                    conn2.statusByte = statusByte;
                }

                Network2 parsedNetwork = localNet2AfterLegacy;
                if (parsedNetwork != null) {
                    // The unit is looked up by id within the advertised network, but it is bound
                    // to this connection only when its address equals the connection's.
                    Unit unit = parsedNetwork.findUnitById(unitId);
                    if (unit != null) {
                        conn2.setUnit(unit);
                        if (Objects.equals(unit.address, conn2.getAddress2())) {
                            unit.setDevice(conn2);
                        }

                        int f3 = conn2.firmwareVersion;
                        if (f3 > 0 && f3 != unit.firmware) {
                            unit.firmware = f3;
                        }

                        FirmwareVariant variant = conn2.firmwareVariant;
                        // A variant value above 1 is stored, by ordinal, as the unit's
                        // firmware.variant setting, and only while that setting is still 0.
                        boolean newVariant = variant.value > 1;
                        if (newVariant && unit.getIntSetting("firmware.variant", 0) == 0) {
                            unit.putSetting(variant.ordinal(), "firmware.variant");
                            updateChanged = true;
                        }

                        // Without the extended bit, the status byte also becomes the unit's
                        // connectionFlags. Bit 0x200 of the flags word is the lock state.
                        if ((flagsWord & 16) == 0) {
                            unit.connectionFlags = statusByte;
                        }

                        boolean isLocked = (flagsWord & 512) != 0;
                        Unit connUnit = conn2.unit;
                        if (connUnit.locked != isLocked) {
                            connUnit.locked = isLocked;
                            updateChanged = true;
                        }

                        if (updateChanged) {
                            unit.notifyStateChanged();
                        }
                    } else {
                        conn2.setUnit(null);
                    }

                    CompositeController controller = parsedNetwork.controller;
                    BaseGateway gateway = controller.bluetoothController;
                    // A network whose count is above 10 and that has no advertised gateway gets a
                    // command queue built around this connection in controller slot 0. That queue
                    // is a UnitCommandQueue for a SecureConnection and a BluetoothCommandQueue
                    // otherwise, and its creation is logged.
                    if (gateway == null && parsedNetwork.count > 10 && !parsedNetwork.hasGateway) {
                        if (conn2 instanceof SecureConnection) {
                            gateway = new UnitCommandQueue(this, conn2);
                        } else {
                            gateway = new BluetoothCommandQueue(this, conn2);
                        }

                        controller.setController(0, gateway);
                        gateway.network = parsedNetwork;
                        BtDeviceConnection gatewayDevice = gateway.device;
                        gatewayDevice.network = parsedNetwork;
                        gatewayDevice.setDevice(device);
                        gatewayDevice.legacyUuids = isTeslaDevice;
                        ErrorLog.logAppended(new StringBuilder("faked bluetoothGateway from ").append(gateway).append(" count=").append(parsedNetwork.count).append("name=").append(parsedNetwork.name).append(" uuid="), parsedNetwork.uuid);
                    }

                    // The gateway device's firmwareVersion takes the raw shared firmware field,
                    // whatever meaning the flags gave it.
                    if (gateway != null) {
                        gateway.device.firmwareVersion = firmware;
                    }
                }

                // For fixtures with a presence sensor, bit 0x8000 is the ready flag while the
                // device is not connected. A change posts event 37.
                if (conn2.getFixture().hasPresenceSensor && !conn2.isConnected()) {
                    boolean isReady = (flagsWord & 32768) != 0;
                    if (conn2.ready != isReady) {
                        conn2.ready = isReady;
                        domain.postEvent(37, conn2);
                    }
                }

                if (infoChanged) {
                    domain.postEvent(34, conn2);
                }

                // Only main-firmware values are passed to the persister.
                if ((flagsWord & 8) == 0) {
                    domain.devicePersister.track(fixtureId, firmware, mac2.toLong(), networkId);
                }

                return conn2;
            } else {
                // Short advertisement that only carries the network id
                boolean isTesla = type == 49923;
                long l2;
                try {
                    // A zero network id or a read failure gives null.
                    l2 = input.readUInt48();
                    if (l2 == 0L) {
                        return null;
                    }
                } catch (IOException e) {
                    DeviceLog.error(this + "parseNetworkAdv " + e, e);
                    return null;
                }

                String networkUuid2 = String.format("%012x", l2);
                Network2 network2 = domain.findOrCreateNetwork(networkUuid2, true);
                if (network2 != null) {
                    CompositeController compositeController = network2.controller;
                    BaseGateway gateway = compositeController.bluetoothController;
                    // The next byte is peeked, not consumed. Its low 5 bits are the protocol
                    // version, and a value of 10 or more selects a secure gateway: 0x4A gives 10,
                    // while 0x09 gives 9.
                    int version = input.peekUnsignedByte();
                    BtDeviceConnection sdk = null;
                    if (gateway != null) {
                        sdk = gateway.device;
                    }

                    boolean secureConnection = (version & 31) >= 10;
                    // A gateway whose device has the other type is disconnected and replaced,
                    // together with its command queue in slot 0, while a matching one is reused.
                    // Only the secure branch stores the protocol version.
                    if (secureConnection) {
                        if (!(sdk instanceof SecureConnection)) {
                            if (sdk != null) {
                                sdk.requestDisconnect();
                            }
                            sdk = null;
                            gateway = null;
                        }

                        if (sdk == null) {
                            sdk = new SecureConnection(null, this);
                        }

                        sdk.protocolVersion = version & 31;
                        sdk.firmwareVariant = FirmwareVariant.FirmwareVariant_Legacy;
                        if (gateway == null) {
                            gateway = new UnitCommandQueue(this, sdk);
                            compositeController.setController(0, gateway);
                        }

                    } else {
                        if (!(sdk instanceof BluetoothGatewayConnection)) {
                            if (sdk != null) {
                                sdk.requestDisconnect();
                            }
                            sdk = null;
                            gateway = null;
                        }

                        if (sdk == null) {
                            sdk = new BluetoothGatewayConnection(null, this);
                        }

                        if (gateway == null) {
                            gateway = new BluetoothCommandQueue(this, sdk);
                            compositeController.setController(0, gateway);
                        }

                    }

                    // Marking the network as having a gateway stops the long form from building
                    // one for it. The BluetoothDevice is bound only if the gateway device has none
                    // yet.
                    network2.hasGateway = true;
                    gateway.network = network2;
                    BtDeviceConnection gatewayDevice = gateway.device;
                    gatewayDevice.network = network2;
                    if (gatewayDevice.device == null) {
                        gatewayDevice.setDevice(device);
                        gatewayDevice.legacyUuids = isTesla;
                    }

                    gatewayDevice.lastCloseTime = System.currentTimeMillis();
                    return gatewayDevice;
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Accepts only records that have a type 6 field and whose first 128-bit service UUID equals
     * veldeniaServiceUuid. parseServiceUuid still prefers a type 7 field when both are present.
     */
    public final void onDemoLedScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String deviceName;
        // The name comes from the complete-name field (type 9), else the shortened-name field
        // (type 8), else demo led. Its bytes start two past the length byte and number length-1,
        // so {5,9,'L','a','m','p'} gives Lamp.
        int fieldIndex = findAdField(9, scanRecord);
        if (fieldIndex == -1) {
            fieldIndex = findAdField(8, scanRecord);
        }
        if (fieldIndex != -1) {
            deviceName = new String(scanRecord, fieldIndex + 2, Byte.toUnsignedInt(scanRecord[fieldIndex]) - 1, StandardCharsets.UTF_8);
        } else {
            deviceName = "demo led";
        }

        if (findAdField(6, scanRecord) == -1) {
            return;
        }

        UUID uuid = parseServiceUuid(scanRecord);
        if (!Objects.equals(uuid, veldeniaServiceUuid)) {
            return;
        }

        // An existing device is matched by name, then by BluetoothDevice over a snapshot. A new
        // one is added to m_teslaDevices under that list's monitor.
        ProvisioningConnection demoDevice = findDemoDevice(deviceName);
        if (demoDevice == null) {
            ProvisioningConnection match = null;
            if (device != null) {
                for (ProvisioningConnection item : new ArrayList<>(m_teslaDevices)) {
                    if (device.equals(item.device)) {
                        match = item;
                        break;
                    }
                }
            }

            demoDevice = match;
            if (demoDevice == null) {
                demoDevice = new ProvisioningConnection(this);
                synchronized (m_teslaDevices) {
                    m_teslaDevices.add(demoDevice);
                }
            }
        }

        demoDevice.deviceName = deviceName;
        demoDevice.setDevice(device);
        demoDevice.lastCloseTime = System.currentTimeMillis();

        // Read before recordRssi, so event 42 is posted only on the first sighting of this device.
        boolean isNew = demoDevice.rssi == 0;
        demoDevice.recordRssi(rssi);
        if (isNew) {
            domain.postEvent(42, demoDevice);
        }
    }

    /**
     * Handles one raw record. It extracts a display name, requires a type 255 manufacturer field,
     * and passes that field's data to parseAdvertisement together with the first 128-bit service
     * UUID. Parsing exceptions are logged, so one bad record does not reach the caller.
     */
    public final void onLeScanResult(BluetoothDevice scanResultDevice, int scanResultRssi, byte[] scanRecord) {
        String str;
        // The name rules match onDemoLedScan, except that a malformed name field is logged and
        // falls back to demo led.
        int nameIndex = findAdField(9, scanRecord);
        try {
            if (nameIndex == -1) {
                nameIndex = findAdField(8, scanRecord);
                if (nameIndex != -1) {
                    str = new String(scanRecord, nameIndex + 2, Byte.toUnsignedInt(scanRecord[nameIndex]) - 1, StandardCharsets.UTF_8);
                } else {
                    str = "demo led";
                }
            } else {
                str = new String(scanRecord, nameIndex + 2, Byte.toUnsignedInt(scanRecord[nameIndex]) - 1, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            DeviceLog.error(this + "onLeScan name " + e, e);
            str = "demo led";
        }

        int pos = findAdField(255, scanRecord);
        if (pos == -1) {
            return;
        }

        Device gateway = connectedGateway;
        // RSSI is sampled for the connected gateway only when the scanned address matches and the
        // first two data bytes of the manufacturer field are 76 and 0. The length check keeps both
        // reads in bounds.
        if (gateway != null && gateway.getDevice() != null && connectedGateway.getDevice().getAddress().equals(scanResultDevice.getAddress()) && pos + 3 < scanRecord.length && scanRecord[pos + 2] == 76 && scanRecord[pos + 3] == 0) {
            rssiSamples.add(scanResultRssi);
        }

        UUID serviceUuid = parseServiceUuid(scanRecord);
        // The reader covers only the manufacturer data, length-1 bytes starting at pos+2, so its
        // first two bytes are the type that parseAdvertisement reads.
        VarIntDataInput buf = new VarIntDataInput(scanRecord, pos + 2, Byte.toUnsignedInt(scanRecord[pos]) - 1);

        try {
            BtDeviceConnection gattConnection = parseAdvertisement(buf, serviceUuid, str, scanResultDevice, scanResultRssi);
            if (gattConnection != null) {
                // Only connections without a gateway move m_lastScanResultReceivedAt, and it never
                // moves back. Their RSSI is recorded unless m_suppressUpdates is set.
                if (!gattConnection.hasGateway()) {
                    long scanResultTimestamp = System.currentTimeMillis();
                    if (scanResultTimestamp > this.m_lastScanResultReceivedAt) {
                        m_lastScanResultReceivedAt = scanResultTimestamp;
                    }
                }

                if (!m_suppressUpdates && !gattConnection.hasGateway()) {
                    gattConnection.recordRssi(scanResultRssi);
                }
            }
        } catch (Exception scanRecordRef) {
            ErrorLog.logException("onLescan ", scanRecordRef, scanRecordRef);
        }
    }

    /**
     * Returns the first peripheral with exactly this name from a snapshot. A null or empty name
     * matches nothing.
     */
    public final GattConnection findPeripheral(String str) {
        if (!TextUtils.isEmpty(str)) {
            for (GattConnection peripheral : new ArrayList<>(this.m_peripherals)) {
                if (str.equals(peripheral.name)) {
                    return peripheral;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first provisioning device whose name() equals str, searched over a snapshot. A
     * null or empty name gives null.
     */
    public final ProvisioningConnection findDemoDevice(String str) {
        if (!TextUtils.isEmpty(str)) {
            for (ProvisioningConnection demoDevice : new ArrayList<>(this.m_teslaDevices)) {
                if (str.equals(demoDevice.name())) {
                    return demoDevice;
                }
            }
        }

        return null;
    }

    /**
     * Callers hold lock. This removes every connection flagged gattClosed and clears the flag.
     * The removal matches by identity (==), not equals, and works from a copy so the live list can
     * be changed inside the loop.
     */
    public final void pruneConnectedDevices() {
        ArrayList<BtDeviceConnection> devices = new ArrayList<>(this.activeConnections);

        for (BtDeviceConnection conn : devices) {
            if (conn.gattClosed) {
                int index = -1;

                for (int i = 0; i < this.activeConnections.size(); i++) {
                    if (this.activeConnections.get(i) == conn) {
                        index = i;
                        break;
                    }
                }

                if (index != -1) {
                    this.activeConnections.remove(index);
                }

                conn.gattClosed = false;
            }
        }

    }

    /**
     * Under lock, disconnects every known device, detaches each network's Bluetooth controller,
     * empties activeConnections and stops scanning. The selected network's gateway then gets
     * onStart, and scanResultCount restarts at 0.
     */
    public final void close() {
        synchronized (lock) {
            for (BtDeviceConnection connection : this.copyDevices()) {
                connection.requestDisconnect();
            }

            for (Network2 network : (ArrayList<Network2>) domain.getNetworks()) {
                CompositeController compositeController = network.controller;
                if (compositeController != null) {
                    BaseGateway controller = compositeController.bluetoothController;
                    if (controller != null) {
                        controller.onDetach();
                    }
                }
            }

            // Pruning before the clear resets gattClosed on closed links; the clear then drops the
            // links that are still open.
            pruneConnectedDevices();
            DeviceLog.info("should be cleared " + activeConnections.size());
            activeConnections.clear();
            setScanning(false, this);
            Network2 selectedNetwork = domain.selectedNetwork;
            if (selectedNetwork != null) {
                BaseGateway gateway = selectedNetwork.controller.bluetoothController;
                if (gateway != null) {
                    gateway.onStart();
                }
            }

            scanResultCount = 0;
            DeviceLog.info("closed LEService");
        }
    }

    /**
     * Linear search by getAddress2 over a snapshot. A null address gives null.
     */
    public final BtDeviceConnection findDeviceById(MacAddress macAddress) {
        if (macAddress != null) {
            for (BtDeviceConnection conn : copyDevices()) {
                if (macAddress.equals(conn.getAddress2())) {
                    return conn;
                }
            }
        }

        return null;
    }

    public final void removeDevice(BtDeviceConnection connection) {
        // Event 35 is posted before the connection leaves devices.
        domain.postEvent(35, connection);
        synchronized (devices) {
            devices.remove(connection);
        }
    }

    public final boolean hasConnectedDevices() {
        synchronized (lock) {
            // Prunes first, so links flagged gattClosed are not counted.
            pruneConnectedDevices();
            return !activeConnections.isEmpty();
        }
    }

    /** The number of open connections. */
    public final int connectedCount() {
        synchronized (lock) {
            pruneConnectedDevices();
            return activeConnections.size();
        }
    }

    public final BtDeviceConnection findDevice(MacAddress macAddress) {
        return findDeviceById(macAddress);
    }

    public final void handleScanResult(ScanResult scanResult) {
        onScanResult(scanResult);
    }

    /**
     * setScanning ignores a call that changes neither the scanning flag nor the callback, so
     * stopping first forces a fresh startScan whose settings match the current
     * m_backgroundBackgrounded. Nothing happens while the activity is finishing or destroyed.
     */
    public final void restartScan() {
        if (activity.isFinishingOrDestroyed()) {
            return;
        }
        setScanning(false, this);
        setScanning(true, this);
    }

    /**
     * Takes a snapshot under the devices monitor. Callers iterate it without holding the monitor,
     * so concurrent adds and removes do not affect their loops.
     */
    public final List<BtDeviceConnection> copyDevices() {
        synchronized (devices) {
            return new ArrayList<>(devices);
        }
    }

    /** The number of units seen, connected or not. */
    public final int getDeviceCount() {
        return copyDevices().size();
    }

    /**
     * While any network is connecting, only the scan is restarted, which on SDK 27 and later
     * switches to the filtered background scan, and the links stay up. Otherwise every device is
     * disconnected, scanning stops, close runs, and the timer and its task are cancelled and
     * dropped.
     */
    @Override
    public final void onStop(LifecycleOwner r2Var) {
        // Set first, so the restart below already sees background mode.
        m_backgroundBackgrounded = true;
        if (domain.hasConnectingNetwork()) {
            restartScan();
        } else {
            synchronized (lock) {
                DeviceLog.info("BluetoothConnector.willEnterBackground");
                backgrounded = true;

                for (BtDeviceConnection conn : copyDevices()) {
                    conn.requestDisconnect();
                }

                pruneConnectedDevices();
                setScanning(false, this);
            }
            // close takes lock again on the same thread; Java monitors are reentrant.
            close();

            if (m_timerTask != null) {
                m_timerTask.cancel();
                m_timerTask = null;
            }

            if (m_timer != null) {
                m_timer.purge();
                m_timer.cancel();
                m_timer = null;
            }
        }
    }

    /**
     * startBluetooth runs before lock is taken. Unless the domain is closing, Bluetooth disabled
     * in the domain empties the device, provisioning and peripheral lists; otherwise scanning
     * restarts in foreground mode.
     */
    @Override
    public final void onStart(LifecycleOwner r2Var) {
        m_backgroundBackgrounded = false;
        startBluetooth(true);

        synchronized (lock) {
            DeviceLog.info("BluetoothConnector.willEnterForeground");
            backgrounded = false;
            if (!domain.closing) {
                if (domain.bluetoothDisabled) {
                    clearDevices();
                    synchronized (m_teslaDevices) {
                        m_teslaDevices.clear();
                    }
                    clearPeripherals();
                } else {
                    restartScan();
                }
            }
        }

        // The timer is created only when none exists, and runs the DispatchTask every 500 ms
        // starting now. onStop is where it is nulled again.
        if (m_timer == null) {
            this.m_timer = new Timer();
            DispatchTask dispatchTask = new DispatchTask(1, this);
            this.m_timerTask = dispatchTask;
            m_timer.schedule(dispatchTask, 0L, 500L);
        }
    }

    public final void clearDevices() {
        synchronized (devices) {
            devices.clear();
        }
    }

    /**
     * With foreground true, it first retries with foreground false and, if that fails, may ask the
     * user to enable the adapter; that path returns false unless the inner call succeeded. The
     * enable request is sent only when no permission callbacks are pending and
     * DisplayUtils.hasPermissions reports the permissions as held. On SDK 31 and later those
     * permissions are BLUETOOTH_CONNECT and BLUETOOTH_SCAN.
     */
    public final boolean startBluetooth(boolean foreground) {
        boolean bluetoothDisabled = domain.bluetoothDisabled;
        boolean suppressBackgroundStartup = foreground && m_enablePending;
        if (bluetoothDisabled || suppressBackgroundStartup) {
            return false;
        }

        if (foreground) {
            if (startBluetooth(false)) {
                return true;
            }

            Casa activity = this.activity;
            boolean hasResolvedPermissions = activity.permissionCallbacks.size() > 0 || !DisplayUtils.hasPermissions(activity, Build.VERSION.SDK_INT >= 31 ? new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"} : new String[0]);
            if (!hasResolvedPermissions) {
                DeviceLog.info("bt not enabled");
                activity.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 1);
            }
            return false;
        }

        // The inner path needs an adapter that is on. If the adapter is off, close tears down
        // scanning and connections.
        if (m_adapter == null) {
            DeviceLog.error("Unable to obtain a BluetoothAdapter.", null);
            return false;
        }

        if (!m_adapter.isEnabled()) {
            close();
            return false;
        }

        // Each success starts two threads running ConnectorLooperTask variants 0 and 1 and records
        // the start time.
        new Thread(new ConnectorLooperTask(this, 0)).start();
        new Thread(new ConnectorLooperTask(this, 1)).start();
        m_startTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Registers a non-exported receiver for adapter state changes, then checks that location is
     * on. On SDK 28 and later it asks LocationManagerCompat; earlier versions need the network or
     * gps provider enabled. If location is off a dialog is shown. With no location manager, no
     * check is made.
     */
    @Override
    public final void onCreate(LifecycleOwner owner) {
        scanResultCount = 0;

        m_bluetoothStateReceiver = new StateReceiver(1, this);
        IntentFilter filter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
        Casa app = this.activity;
        androidx.core.content.ContextCompat.registerReceiver(app.getBaseContext(), this.m_bluetoothStateReceiver, filter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        int sdk = Build.VERSION.SDK_INT;
        boolean locationAvailable = false;
        LocationManager locationManager = m_locationManager;
        if (locationManager != null) {
            if (sdk >= 28) {
                locationAvailable = androidx.core.location.LocationManagerCompat.isLocationEnabled(locationManager);
            } else if (locationManager.isProviderEnabled("network") || locationManager.isProviderEnabled("gps")) {
                locationAvailable = true;
            }

            if (!locationAvailable) {
                DialogClickHandler handler = new DialogClickHandler(1, this);
                UiUtils.showDialog(this.activity, "LocationSetting", -1, 2131821540, 2131820719, handler, 2131820638, null);
            }
        }
    }

    /**
     * The receiver is released when registered. While a network is connecting the rest is skipped,
     * so connections and handlers stay. Otherwise each device is reset and event 35 is posted for
     * it, then all three lists are emptied and both handler loopers quit.
     */
    @Override
    public final void onDestroy(LifecycleOwner r2Var) {
        StateReceiver receiver = m_bluetoothStateReceiver;
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            m_bluetoothStateReceiver = null;
        }

        if (domain.hasConnectingNetwork()) {
            return;
        }

        DeviceLog.info("BluetoothConnector.reset");

        for (BtDeviceConnection btDeviceConnection : this.copyDevices()) {
            // A closed link hears no more callbacks, which would post to the handlers quit below.
            btDeviceConnection.closeGatt();
            btDeviceConnection.lastCloseTime = 0L;
            btDeviceConnection.device = null;
            btDeviceConnection.service = null;
            btDeviceConnection.state = ConnectionState.ConnectionClosed;
            domain.postEvent(35, btDeviceConnection);
        }

        clearDevices();
        synchronized (m_teslaDevices) {
            m_teslaDevices.clear();
        }

        clearPeripherals();

        // These quit the loopers behind the handlers. Queued scan results are then dropped, and
        // onScanResult skips sending while eventHandler is null.
        if (eventHandler != null) {
            eventHandler.getLooper().quit();
            eventHandler = null;
        }

        if (backgroundHandler != null) {
            backgroundHandler.getLooper().quit();
            backgroundHandler = null;
        }
    }

    public final void clearPeripherals() {
        synchronized (m_peripherals) {
            m_peripherals.clear();
        }
    }

    /**
     * Counts snapshot entries that are neither connected nor ignored by the domain. Null entries
     * are skipped.
     */
    public final int countUnconnectedDevices() {
        int count = 0;
        for (BtDeviceConnection conn : copyDevices()) {
            if (conn != null) {
                if (!conn.isConnected() && !domain.isUnitIgnored(conn)) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Sorts each known device. Connected ones are flagged needsRefresh and added to other once.
     * Unconnected ones go to connectable only when they have a BluetoothDevice and a loaded
     * fixture, protocol 1 or more, are provisioned and enabled, and are not ignored. connectable
     * gets no duplicate check.
     */
    public final void collectConnectable(Collection connectable, Collection other) {
        for (BtDeviceConnection conn : copyDevices()) {
            if (conn == null) {
                continue;
            }

            if (conn.isConnected()) {
                conn.needsRefresh = true;
                if (!other.contains(conn)) {
                    other.add(conn);
                }
            } else if (conn.device != null && conn.getFixture() != null && conn.getFixture().isLoaded()
                    && !domain.isUnitIgnored(conn) && conn.protocolVersion >= 1 && conn.isProvisioned() && conn.isEnabled()) {
                connectable.add(conn);
            }
        }
    }

    /**
     * This prefix, with the identity hash to tell instances apart, starts log lines such as those
     * in processConfigQueue and addDiagnostics.
     */
    @Override
    public final String toString() {
        return "BluetoothConnector(" + hashCode() + "): ";
    }

    /**
     * Does nothing without an adapter or callback, or when neither the scanning flag nor the
     * callback would change. It also does nothing when the adapter state is not 12 (STATE_ON), or
     * on SDK 31 and later without BLUETOOTH_CONNECT and BLUETOOTH_SCAN. Exceptions from the
     * scanner are logged, not thrown.
     */
    public final void setScanning(boolean scanning, ListItem scanCallback) {
        if (m_adapter == null) {
            DeviceLog.info("m_adapter null");
            return;
        }

        if (scanCallback == null) {
            DeviceLog.info("callback null");
            return;
        }

        if (scanning != this.m_isScanning || scanCallback != this.m_scanCallback) {
            if (m_adapter.getState() != 12) {
                return;
            }

            int sdk = Build.VERSION.SDK_INT;
            if (sdk < 31 || DisplayUtils.hasPermissions(this.activity, "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN")) {
                try {
                    synchronized (this.lock) {
                        BleScannerManager bleScannerManager = BleScannerManager.getInstance();
                        if (scanning) {
                            DeviceLog.debug("start scanning");
                            this.m_isScanning = true;
                            this.m_scanCallback = scanCallback;
                            ScanSettings settings;
                            ScanFilter filter;

                            // Background mode on SDK 27 and later scans with ScanSettings(0, 500,
                            // 4500) and only for scanServiceUuid. Otherwise it uses
                            // ScanSettings(2, 0, 0) with a filter that sets no fields.
                            if (this.m_backgroundBackgrounded && sdk >= 27) {
                                long wakeUpInterval = 0L;
                                long period = 0L;
                                if (wakeUpInterval == 0L && period == 0L) {
                                    wakeUpInterval = 500L;
                                    period = 4500L;
                                }

                                settings = new ScanSettings(0, wakeUpInterval, period);
                                ParcelUuid serviceUuid = new ParcelUuid(scanServiceUuid);
                                filter = new ScanFilter(null, null, serviceUuid, null, null, null, null, -1, null, null);
                            } else {
                                settings = new ScanSettings(2, 0L, 0L);
                                filter = new ScanFilter(null, null, null, null, null, null, null, -1, null, null);
                            }

                            List<ScanFilter> filters = Collections.singletonList(filter);
                            Handler handler = new Handler(Looper.getMainLooper());
                            bleScannerManager.startScan(
                                    Optional.ofNullable(filters).orElse(Collections.emptyList()),
                                    Optional.ofNullable(settings).orElse(new ScanSettings(0, 500L, 4500L)),
                                    scanCallback, handler);
                        } else if (this.m_isScanning && scanCallback == this.m_scanCallback) {
                            DeviceLog.debug("stopped scanning");
                            this.m_isScanning = false;
                            this.m_scanCallback = null;
                            bleScannerManager.stopScan(scanCallback);
                            // wait releases lock for up to 100 ms, including the hold taken by
                            // callers such as close, so other threads can enter while the scan
                            // stops.
                            this.lock.wait(100L);
                        }
                    }

                } catch (Exception exception) {
                    DeviceLog.error("scan " + scanning + " failed: " + exception, exception);
                }
            }
        }
    }
}
