/*
 * Stand-in BLE unit (test support, not the unit's firmware): a luminaire / DALI controller as the
 * app's device layer meets it, run under Robolectric's Bluetooth shadows. It
 *  - advertises to Robolectric's LE scanner the manufacturer data BluetoothConnector parses
 *    (company bytes 5A CA, then MAC, fixture id, vendor, firmware, update state, network id, unit
 *    id, variant/protocol byte, status byte, flags word);
 *  - serves the unit service ca5a (ca50..ca54) on each BluetoothGatt the app opens to it: the
 *    handshake read on ca51, the P-256 key exchange and key authentication on ca52, the session
 *    encryption of SecureConnection (AES-CTR + CMAC, see UnitCrypto), commands and state reports
 *    on ca52, configuration entries on ca51, pairing, pairing challenge, unpairing, identify and
 *    the firmware update blocks on ca53; a cloud gateway (advertisedService set) also serves that
 *    service with its Wi-Fi scan read and its Wi-Fi join write;
 *  - keeps its own state (network membership and keys from the pair request, level, colour
 *    temperature, state bytes, parameters, configuration entries, firmware version, licence info,
 *    a DALI line and the node table of its virtual nodes) and computes every answer from the
 *    request and that state.
 * Several units with the same network id form a mesh: the one the app is connected to carries the
 * commands and state reports of the others.
 * A unit put in the regular grade (regularGrade()) speaks the legacy protocol instead: a handshake
 * read on ca51 giving a connection hash, the plain pair request on ca53, packets on ca51/ca52 signed
 * with the network's visitor or manager key (4 bytes of the AES-CMAC over the hash and the body);
 * an image it is sent is the extended grade's, which it holds and hands on through its mesh, and
 * the gateway command ExecuteExtendedUpgrade with that image's version restarts every holder into
 * it, in the extended grade and unpaired.
 *
 * Use in a Robolectric test: grant BLUETOOTH_SCAN/BLUETOOTH_CONNECT, enable the adapter
 * (StandInUnit.enableAdapter()) before the app starts Bluetooth, create units, call start(); the
 * unit then advertises every advertisingIntervalMs on the main looper (advance it with
 * shadowOf(getMainLooper()).idleFor(...), which also lets the app's own delayed posts run), and
 * answers GATT at once on its own thread. Call shutdown() after the test. The unit's signing key
 * goes to the cloud stand-in with publishKey(unit.signingKeyId, unit.publicKeyHex(), true).
 * The unit only reports its licensed DALI device count (system service 9); the app enforces it.
 * GetParameter 0xFF reads its device block (MCU type, batch, MCU serial).
 */
package standin.unit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public final class StandInUnit {
    /** Manufacturer data type of a unit's full advertisement (bytes 5A CA after the AD type). */
    public static final int ADV_TYPE_UNIT = 0x5ACA;
    public static final UUID SERVICE = shortUuid("ca5a");
    public static final UUID CHAR_LOG = shortUuid("ca50");
    public static final UUID CHAR_HELLO = shortUuid("ca51");
    public static final UUID CHAR_STATE = shortUuid("ca52");
    public static final UUID CHAR_COMMAND = shortUuid("ca53");
    public static final UUID CHAR_CONFIG = shortUuid("ca54");
    static final UUID CCC = shortUuid("2902");

    /** Function codes of the mesh commands (ordinals of the app's FunctionCode). */
    static final int F_RESPONSE = 0, F_SET_LEVEL = 1, F_SET_TEMPERATURE = 3, F_SCENE_SWITCH = 16,
            F_DELETE_NODE = 17, F_GET_PARAMETER = 25, F_SET_PARAMETER = 26, F_RESET_NETWORK = 40,
            F_EXECUTE_DALI = 45, F_SET_STATE = 48, F_IDENTIFY = 55, F_SET_TW_LEVEL = 56;
    /** The legacy gateway command that restarts the units holding an extended image into it. */
    static final int C_EXECUTE_EXTENDED_UPGRADE = 16;
    /** The state mode a unit driving a DALI line reports in its fixture description. */
    static final int STATE_MODE_DALI = 46;
    /** Function62, empty: a DALI controller's gear, as the DALI page's "Refresh devices" asks. */
    static final int F_DALI_DEVICES = 62;
    /** FunctionSystemService: a service number, its version, then the service's arguments. */
    static final int F_SYSTEM_SERVICE = 63;
    /** The node table a DALI controller keeps for its virtual nodes (the app's command 142). */
    static final int F_NODE_TABLE = 142;
    /** FunctionDeviceEvent_3 (code 144 + 3): the events a unit reports by itself. */
    static final int F_DEVICE_EVENT_3 = 147;

    /**
     * Record codes of the licence answer to the status request (system service 9): batch,
     * licensed DALI device count ("license.devn"), timestamp. The app reads them through
     * app.ble.StatusField, whose codes must be these.
     */
    public static final int STATUS_BATCH = 1, STATUS_DEVICE_COUNT = 2, STATUS_TIMESTAMP = 3;

    static final int ROLE_DENIED = 0, ROLE_USER = 1, ROLE_MANAGER = 2, ROLE_ADMIN = 3;

    static final List<StandInUnit> ALL = new CopyOnWriteArrayList<>();

    // ---- identity ----
    public final String address;
    public final byte[] mac;
    public final String name;
    public final int fixtureId;
    public int vendorId;
    public int firmwareVersion;
    public int variant = 1;
    public int protocolVersion = 11;
    public int statusByte;
    public boolean locked;
    public int rssi = -50;
    public long advertisingIntervalMs = 1000;

    // ---- network membership (from the pair request) ----
    public volatile long networkId;
    public volatile int unitId;
    byte[] visitorKey;
    int channels;
    int networkMode;
    final Map<Integer, byte[]> keys = new TreeMap<>();
    final Map<Integer, Integer> keyRoles = new TreeMap<>();

    // ---- regular grade (legacy protocol) ----
    public volatile boolean regular;
    byte[] managerKey;
    /** The version of the extended grade's image the unit holds, -1: none. */
    public volatile int upgradeImage = -1;

    // ---- light state ----
    public volatile int level;
    public volatile int temperature = -1;
    public volatile byte[] stateBytes = new byte[]{0};
    public volatile int sceneId;
    public volatile long identifyUntil;
    final Map<Integer, byte[]> parameters = new TreeMap<>();
    public long clockOffsetMs;
    /** The network's place as the last time packet gave it, in 1e-7 degrees. */
    public volatile int latitude, longitude;

    // ---- licence (reported, enforced by the app) ----
    public int licensedDaliDevices;
    public long licenseBatch;
    public long licenseTimestamp;

    // ---- device block (GetParameter 0xFF), which the pairing report and the unit page read ----
    /** The MCU type (low 6 bits; 0 an nRF52840), the production batch and the MCU's 64-bit serial. */
    public int mcuType;
    public long batch;
    public long mcuSerial;

    // ---- configuration entries: id -> {generation, revision << 1 | deleted} and data ----
    final Map<Integer, int[]> configMeta = new TreeMap<>();
    final Map<Integer, byte[]> configData = new TreeMap<>();
    int configSequence;
    /** What the unit tells about itself on a ca53 read (Fixture.importFromPacket); null: built from the fields below. */
    public byte[] hardwareConfig;
    public String vendor = "Standin";
    public String model = "Luminaire";
    /** The colour temperature range; 0 for a unit with a dimmer only. */
    public int minKelvin = 2700;
    public int maxKelvin = 6500;
    /** FixtureType index: 0 luminaire, 1 driver, ... 6 gateway. */
    public int fixtureType;
    /** A sensor unit's light reading and the top of its range, in lux. */
    public volatile int lux = 300;
    public int maxLux = 2000;
    /** Its push buttons: a sensor with buttons is a switch of its network too. */
    public int pushButtons;
    /**
     * A 128-bit service UUID to advertise instead of FE4D; the cloud gateway service makes the
     * app list the unit as a gateway (peripheral) by its name. Null: a plain unit.
     */
    public UUID advertisedService;
    /** A gateway's Wi-Fi set-up (in the advertised service): the scan read and the join write "ssid,password,FI". */
    static final UUID CHAR_WIFI_SCAN = UUID.fromString("a797c07b-ad57-4402-85ab-ffb3534c4fc7");
    static final UUID CHAR_WIFI_SETUP = UUID.fromString("f96e6bb8-e12f-4787-88d8-629c8fa57fed");
    /** The Wi-Fi networks a gateway sees, SSID to RSSI, and the one it joined with the password given. */
    public final Map<String, Integer> wifiInRange = new java.util.LinkedHashMap<>();
    public volatile String wifiSsid, wifiPassword;
    /** The crash record a ca50 read hands out (empty: none). */
    public byte[] crashLog = new byte[0];

    // ---- DALI line (DALI controllers only) ----
    public DaliLine dali;
    /** The line search asked for by the controller frame 0xD3 X: its X, -1 while none is asked. */
    int lineSearchFrom = -1;
    /**
     * The node table last sent (command 142): version, node count, two reserved bytes, then four
     * bytes a node (unit id, type code, DALI address, 0); null until one is sent.
     */
    public volatile byte[] nodeTable;
    int eventSequence;

    // ---- signing key for the pairing challenge ----
    public final int signingKeyId;
    final KeyPair signingKey = UnitCrypto.newKeyPair();

    // ---- firmware update ----
    int fwVersion = -1;
    int fwBlockCount;
    int fwBlock;
    ByteArrayOutputStream fwCurrent;
    int fwFailures;

    private final BluetoothDevice device;
    private final HandlerThread thread;
    final Handler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean advertising;
    /** The open GATT links: the app may hold one as the unit's own connection and one as the network's gateway. */
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * The unit's own secret, which only the maker's cloud holds besides the unit (a test hands it
     * over with CloudStandIn.publishUnpairSecret): the admin unpair key of a link is
     * SHA-256(secret | the link's nonce), its first 16 bytes.
     */
    public final byte[] adminSecret = new byte[16];

    public StandInUnit(String address, String name, int fixtureId, int firmwareVersion, int signingKeyId) {
        this.address = address.toUpperCase(java.util.Locale.ROOT);
        this.mac = new byte[6];
        String[] parts = this.address.split(":");
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        this.name = name;
        this.fixtureId = fixtureId;
        this.firmwareVersion = firmwareVersion;
        this.signingKeyId = signingKeyId;
        random.nextBytes(adminSecret);
        mcuSerial = random.nextLong();
        this.thread = new HandlerThread("standin-unit-" + this.address);
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::onNewGatt);
        ALL.add(this);
    }

    /** Turns Robolectric's default adapter on, so the app's scanner and connectGatt reach units. */
    public static void enableAdapter() {
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        adapter.setState(BluetoothAdapter.STATE_ON);
    }

    public BluetoothDevice device() {
        return device;
    }

    /** The public key the app checks the pairing challenge with: X then Y, little-endian, in hex. */
    public String publicKeyHex() {
        return hex(UnitCrypto.encodePublic(signingKey.getPublic()));
    }

    /** Puts the unit, before start(), in the regular grade: the legacy protocol (4) of variant 0. */
    public void regularGrade() {
        regular = true;
        variant = 0;
        protocolVersion = 4;
    }

    public void start() {
        advertising = true;
        main.post(this::advertiseTick);
    }

    public void stop() {
        advertising = false;
        for (Link l : links) {
            handler.post(() -> l.shadow.notifyDisconnection(address));
        }
    }

    /** Stops the unit for good (its thread ends). */
    public void shutdown() {
        stop();
        ALL.remove(this);
        thread.quitSafely();
    }

    public boolean isConnected() {
        links.removeIf(open -> open.shadow.isClosed());
        return !links.isEmpty();
    }

    public boolean isIdentifying() {
        return identifyUntil > System.currentTimeMillis();
    }

    // =====================================================================================
    // Advertisement
    // =====================================================================================

    private void advertiseTick() {
        if (!advertising) {
            return;
        }
        advertiseOnce();
        main.postDelayed(this::advertiseTick, advertisingIntervalMs);
    }

    /** The 23 bytes after the type of the unit's manufacturer data. */
    public synchronized byte[] manufacturerPayload() {
        byte[] p = new byte[23];
        System.arraycopy(mac, 0, p, 0, 6);
        p[6] = (byte) (fixtureId >> 8);
        p[7] = (byte) fixtureId;
        p[8] = (byte) vendorId;
        p[9] = (byte) (firmwareVersion >> 8);
        p[10] = (byte) firmwareVersion;
        p[11] = (byte) (fwVersion >= 0 ? 1 : 0);
        for (int i = 0; i < 6; i++) {
            p[12 + i] = (byte) (networkId >>> (8 * (5 - i)));
        }
        p[18] = (byte) unitId;
        p[19] = (byte) (((variant & 7) << 5) | (protocolVersion & 31));
        p[20] = (byte) statusByte;
        int flags = flagsWord();
        p[21] = (byte) (flags >> 8);
        p[22] = (byte) flags;
        return p;
    }

    int flagsWord() {
        // 0x10: extended grade (the secure protocol with network keys and roles), else regular; 0x20:
        // provisioned (it holds its factory signing key, no prototype); 0x40: nRF52 (extended
        // grade runs on it); 0x80: the protocol byte is valid; 0x200 locked; 0x8000 ready.
        return (regular ? 0 : 0x10) | 0x20 | 0x40 | 0x80 | (locked ? 0x200 : 0) | 0x8000;
    }

    /**
     * The network advertisement of a paired unit: the network id, then the variant/protocol byte.
     * It is what lets the app take the unit as its network's Bluetooth gateway.
     */
    public synchronized byte[] networkPayload() {
        byte[] p = new byte[7];
        for (int i = 0; i < 6; i++) {
            p[i] = (byte) (networkId >>> (8 * (5 - i)));
        }
        p[6] = (byte) (((variant & 7) << 5) | (protocolVersion & 31));
        return p;
    }

    /** Flags, the service UUID (FE4D or advertisedService), the name, and the manufacturer data of type 5A CA. */
    public byte[] scanRecordBytes(byte[] payload) {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        if (advertisedService != null) {
            java.nio.ByteBuffer uuid = java.nio.ByteBuffer.allocate(16).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            uuid.putLong(advertisedService.getLeastSignificantBits()).putLong(advertisedService.getMostSignificantBits());
            out.write(17);
            out.write(0x07);
            out.write(uuid.array(), 0, 16);
        } else {
            out.write(3);
            out.write(0x03);
            out.write(0x4d);
            out.write(0xfe);
        }
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        out.write(payload.length + 3);
        out.write(0xff);
        out.write(ADV_TYPE_UNIT >> 8);
        out.write(ADV_TYPE_UNIT & 0xff);
        out.write(payload, 0, payload.length);
        return out.toByteArray();
    }

    /**
     * Delivers the unit's advertisement, and a paired unit's network advertisement after it, to
     * every active LE scan whose filters match. Main thread.
     */
    public void advertiseOnce() {
        deliver(scanRecordBytes(manufacturerPayload()));
        if (networkId != 0 && unitId != 0) {
            deliver(scanRecordBytes(networkPayload()));
        }
        byte[] beacon = beaconRecord();
        if (beacon != null) {
            deliver(beacon);
        }
    }

    /**
     * While the unit's own configuration entry sets the beacon bit (0x20 of fragment 15), the unit
     * also sends an iBeacon: flags, then Apple's manufacturer data (4C 00, type 02 15) with a zero
     * UUID, the major and minor of fragments 10 and 11 and the measured power of fragment 13.
     */
    private byte[] beaconRecord() {
        byte[] flags = unitId == 0 ? null : fragment(unitId, 15);
        if (flags == null || flags.length < 2 || (flags[1] & 0x20) == 0) {
            return null;
        }
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(30);
        out.put(new byte[]{2, 0x01, 0x06, 26, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15}).position(25);
        byte[] major = fragment(unitId, 10), minor = fragment(unitId, 11), power = fragment(unitId, 13);
        out.put(major != null && major.length == 2 ? major : new byte[2]).put(minor != null && minor.length == 2 ? minor : new byte[2]);
        out.put(power != null && power.length == 1 ? power[0] : 0);
        return out.array();
    }

    private void deliver(byte[] record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadow.getActiveScans())) {
            ScanCallback callback = scan.scanCallback();
            if (callback == null) {
                continue;
            }
            List<ScanFilter> filters = scan.scanFilters();
            boolean match = filters == null || filters.isEmpty();
            if (!match) {
                for (ScanFilter filter : filters) {
                    if (filter.matches(result)) {
                        match = true;
                        break;
                    }
                }
            }
            if (match) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    // =====================================================================================
    // GATT
    // =====================================================================================

    private void onNewGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattCallback app = shadow.getGattCallback();
        Link l = new Link(gatt, shadow, app);
        shadow.setGattCallback(l.proxy);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{CHAR_LOG, CHAR_HELLO, CHAR_STATE, CHAR_COMMAND, CHAR_CONFIG}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.setValue(new byte[0]);
            c.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
            shadow.allowCharacteristicNotification(c);
        }
        shadow.addDiscoverableService(service);
        if (advertisedService != null) {
            BluetoothGattService wifi = new BluetoothGattService(advertisedService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (UUID uuid : new UUID[]{CHAR_WIFI_SCAN, CHAR_WIFI_SETUP}) {
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                c.setValue(new byte[0]);
                wifi.addCharacteristic(c);
            }
            shadow.addDiscoverableService(wifi);
        }
        // The link comes up after connectGatt returns, on the unit's thread. (Delayed posts on a
        // background looper wait for Robolectric's clock, so the unit posts without delay.)
        handler.post(() -> {
            links.removeIf(open -> open.shadow.isClosed());
            // A link the app closed meanwhile never comes up: a closed GATT hears no callbacks.
            if (!shadow.isClosed()) {
                links.add(l);
                shadow.notifyConnection(address);
            }
        });
    }

    /** One GATT connection: the app's callback behind a proxy that lets the unit answer. */
    final class Link {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final BluetoothGattCallback proxy;
        final java.util.Set<UUID> notifying = new java.util.HashSet<>();
        final byte[] nonce = new byte[16];
        final KeyPair ephemeral = UnitCrypto.newKeyPair();
        byte[] sessionKey;
        byte[] appPublic;
        int role = ROLE_DENIED;
        int txCounter;
        int mtu = 23;
        final List<Object[]> outbox = new ArrayList<>();

        Link(BluetoothGatt gatt, ShadowBluetoothGatt shadow, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.shadow = shadow;
            this.app = app;
            random.nextBytes(nonce);
            this.proxy = new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    handler.post(() -> {
                        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            links.remove(Link.this);
                            sessionKey = null;
                        }
                        if (heard()) {
                            Link.this.app.onConnectionStateChange(g, status, newState);
                        }
                    });
                }

                @Override
                public void onMtuChanged(BluetoothGatt g, int requested, int status) {
                    int agreed = Math.min(requested, 158);
                    mtu = agreed;
                    handler.post(() -> {
                        if (heard()) {
                            Link.this.app.onMtuChanged(g, agreed, status);
                        }
                    });
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    handler.post(() -> {
                        if (heard()) {
                            Link.this.app.onServicesDiscovered(g, status);
                        }
                    });
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    byte[] value = d.getValue();
                    UUID uuid = d.getCharacteristic().getUuid();
                    handler.post(() -> {
                        if (value != null && value.length > 0 && (value[0] & 3) != 0) {
                            notifying.add(uuid);
                        } else {
                            notifying.remove(uuid);
                        }
                        if (heard()) {
                            Link.this.app.onDescriptorWrite(g, d, status);
                        }
                    });
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) {
                    answerRead(g, c);
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    answerRead(g, c);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    byte[] written = c.getValue() != null ? c.getValue().clone() : new byte[0];
                    handler.post(() -> {
                        int result;
                        try {
                            result = onWrite(Link.this, c.getUuid(), written);
                        } catch (RuntimeException | GeneralSecurityException e) {
                            result = BluetoothGatt.GATT_FAILURE;
                        }
                        if (heard()) {
                            Link.this.app.onCharacteristicWrite(g, c, result);
                        }
                        flush();
                    });
                }
            };
        }

        /** Whether the app still hears this link: a GATT it has closed gets no more callbacks. */
        boolean heard() {
            return !shadow.isClosed();
        }

        /** Answers a read on the unit's thread, through the callback the framework calls. */
        void answerRead(BluetoothGatt g, BluetoothGattCharacteristic c) {
            handler.post(() -> {
                byte[] value = onRead(this, c.getUuid());
                int status = value != null ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_READ_NOT_PERMITTED;
                c.setValue(value != null ? value : new byte[0]);
                // The value form hands on to the older form unless the app overrides it.
                if (heard()) {
                    app.onCharacteristicRead(g, c, c.getValue(), status);
                }
            });
        }

        /** Queues a notification; plain data goes out as is, other data sealed for the session. */
        void notify(UUID uuid, byte[] data, boolean plain) {
            outbox.add(new Object[]{uuid, data, plain});
        }

        void flush() {
            List<Object[]> items = new ArrayList<>(outbox);
            outbox.clear();
            for (Object[] item : items) {
                UUID uuid = (UUID) item[0];
                byte[] data = (byte[]) item[1];
                boolean plain = (Boolean) item[2];
                handler.post(() -> {
                    if (!links.contains(Link.this) || shadow.isClosed() || !notifying.contains(uuid)) {
                        return;
                    }
                    BluetoothGattCharacteristic c = characteristic(uuid);
                    if (c == null) {
                        return;
                    }
                    try {
                        c.setValue(plain ? data : seal(data));
                    } catch (GeneralSecurityException e) {
                        return;
                    }
                    app.onCharacteristicChanged(gatt, c, c.getValue());
                });
            }
        }

        BluetoothGattCharacteristic characteristic(UUID uuid) {
            BluetoothGattService s = gatt.getService(SERVICE);
            return s == null ? null : s.getCharacteristic(uuid);
        }

        /** counter (4, little-endian) | AES-CTR(data) | CMAC over both. */
        byte[] seal(byte[] data) throws GeneralSecurityException {
            int counter = ++txCounter;
            byte[] packet = new byte[4 + data.length + 16];
            packet[0] = (byte) counter;
            packet[1] = (byte) (counter >> 8);
            packet[2] = (byte) (counter >> 16);
            packet[3] = (byte) (counter >> 24);
            System.arraycopy(data, 0, packet, 4, data.length);
            byte[] n = nonce.clone();
            System.arraycopy(packet, 0, n, 0, 4);
            UnitCrypto.ctr(sessionKey, n, packet, data.length);
            byte[] mac = UnitCrypto.cmac(sessionKey, packet, 0, 4 + data.length);
            System.arraycopy(mac, 0, packet, 4 + data.length, 16);
            return packet;
        }

        /** The plain data of a packet the app sealed, or null when it isn't one. */
        byte[] open(byte[] packet) throws GeneralSecurityException {
            if (sessionKey == null || packet.length < 21) {
                return null;
            }
            int body = packet.length - 16;
            byte[] mac = UnitCrypto.cmac(sessionKey, packet, 0, body);
            for (int i = 0; i < 16; i++) {
                if (mac[i] != packet[body + i]) {
                    return null;
                }
            }
            byte[] copy = Arrays.copyOf(packet, body);
            byte[] n = nonce.clone();
            System.arraycopy(packet, 0, n, 4, 4);
            UnitCrypto.ctr(sessionKey, n, copy, body - 4);
            return Arrays.copyOfRange(copy, 4, body);
        }
    }

    // =====================================================================================
    // Reads
    // =====================================================================================

    byte[] onRead(Link l, UUID uuid) {
        if (regular) {
            return legacyRead(l, uuid);
        }
        try {
            if (uuid.equals(CHAR_HELLO)) {
                int flags = flagsWord();
                byte[] hello = new byte[23];
                hello[0] = 1;
                hello[1] = (byte) protocolVersion;
                hello[2] = (byte) l.mtu;
                hello[3] = (byte) (unitId >> 8);
                hello[4] = (byte) unitId;
                hello[5] = (byte) (flags >> 8);
                hello[6] = (byte) flags;
                System.arraycopy(l.nonce, 0, hello, 7, 16);
                return hello;
            }
            if (uuid.equals(CHAR_WIFI_SCAN)) {
                // A JSON array of "ssid,rssi", strongest first.
                org.json.JSONArray scan = new org.json.JSONArray();
                wifiInRange.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> scan.put(e.getKey() + "," + e.getValue()));
                return scan.toString().getBytes(StandardCharsets.UTF_8);
            }
            if (l.sessionKey == null) {
                return null;
            }
            if (uuid.equals(CHAR_COMMAND)) {
                return l.seal(hardwareConfig != null ? hardwareConfig : fixturePacket());
            }
            if (uuid.equals(CHAR_CONFIG)) {
                return l.seal(configList(false));
            }
            if (uuid.equals(CHAR_LOG)) {
                return l.seal(crashLog);
            }
        } catch (GeneralSecurityException e) {
            return null;
        }
        return null;
    }

    // =====================================================================================
    // Writes
    // =====================================================================================

    int onWrite(Link l, UUID uuid, byte[] value) throws GeneralSecurityException {
        if (value.length == 0) {
            return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
        }
        if (regular) {
            return legacyWrite(l, uuid, value);
        }
        if (uuid.equals(CHAR_WIFI_SETUP)) {
            String[] join = new String(value, StandardCharsets.UTF_8).split(",", -1);
            if (join.length != 3 || !join[2].equals("FI") || !wifiInRange.containsKey(join[0])) {
                return BluetoothGatt.GATT_FAILURE;
            }
            wifiSsid = join[0];
            wifiPassword = join[1];
            return BluetoothGatt.GATT_SUCCESS;
        }
        if (uuid.equals(CHAR_STATE) && l.sessionKey == null) {
            return keyExchange(l, value);
        }
        byte[] plain = l.open(value);
        if (plain == null) {
            if (uuid.equals(CHAR_COMMAND)) {
                return firmware(l, value);
            }
            return BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION;
        }
        if (plain.length == 0) {
            return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
        }
        int type = plain[0] & 0xff;
        if (uuid.equals(CHAR_STATE)) {
            switch (type) {
                case 4: return authenticate(l, plain);
                case 6: return stateChanges(l, plain);
                case 7: return commands(l, plain);
                default: return BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
            }
        }
        if (uuid.equals(CHAR_HELLO)) {
            switch (type) {
                case 10: return time(plain);
                case 11: return configEntry(l, plain);
                default: return BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
            }
        }
        if (uuid.equals(CHAR_COMMAND)) {
            switch (type) {
                case 1: return pair(l, plain);
                case 2: return unpair(l);
                case 4: return unpairWithKey(l, plain);
                case 10:
                    identifyUntil = System.currentTimeMillis() + 1000L * Math.max(1, plain.length > 1 ? plain[1] & 0xff : 1);
                    return BluetoothGatt.GATT_SUCCESS;
                case 11: return challenge(l, plain);
                default: return BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
            }
        }
        if (uuid.equals(CHAR_LOG)) {
            return BluetoothGatt.GATT_SUCCESS;
        }
        return BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
    }

    /** [2][app public key 64]... : derive the session key, answer with own key and opcode 3. */
    private int keyExchange(Link l, byte[] value) throws GeneralSecurityException {
        if ((value[0] & 0xff) != 2 || value.length < 65) {
            return BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
        }
        l.appPublic = Arrays.copyOfRange(value, 1, 65);
        l.sessionKey = UnitCrypto.sessionKey(l.ephemeral.getPrivate(),
                UnitCrypto.decodePublic(value, 1, l.ephemeral.getPublic()));
        byte[] own = new byte[65];
        own[0] = 2;
        System.arraycopy(UnitCrypto.encodePublic(l.ephemeral.getPublic()), 0, own, 1, 64);
        l.notify(CHAR_STATE, own, true);
        l.notify(CHAR_STATE, new byte[]{3}, true);
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** [4][key id][SHA-256(key | nonce | session key)]: answer [5][role][SHA-256(key | app key | session key)]. */
    private int authenticate(Link l, byte[] p) {
        if (p.length < 34) {
            return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
        }
        int keyId = p[1] & 0xff;
        byte[] key = keys.get(keyId);
        byte[] digest = Arrays.copyOfRange(p, 2, 34);
        if (key != null && Arrays.equals(digest, UnitCrypto.sha256(key, l.nonce, l.sessionKey))) {
            l.role = keyRoles.get(keyId);
            byte[] answer = new byte[34];
            answer[0] = 5;
            answer[1] = (byte) l.role;
            System.arraycopy(UnitCrypto.sha256(key, l.appPublic, l.sessionKey), 0, answer, 2, 32);
            l.notify(CHAR_STATE, answer, false);
            if (l.role >= ROLE_USER) {
                l.notify(CHAR_STATE, stateReport(), false);
                for (byte[] list : configNotifies(l)) {
                    l.notify(CHAR_STATE, list, false);
                }
            }
        } else {
            l.role = ROLE_DENIED;
            l.notify(CHAR_STATE, new byte[]{5, 0}, false);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** [6]: pending state changes; the unit answers with the current state of its mesh. */
    private int stateChanges(Link l, byte[] p) {
        if (l.role < ROLE_USER) {
            return BluetoothGatt.GATT_INSUFFICIENT_AUTHORIZATION;
        }
        l.notify(CHAR_STATE, stateReport(), false);
        return BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * [10][year 2][month][day][hour][minute][second][offset minutes 2][transition bits 4][offset
     * change][latitude 4][longitude 4]...: the network time and place.
     */
    private int time(byte[] p) {
        if (p.length < 10) {
            return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
        }
        java.util.Calendar cal = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        int offset = (short) (((p[8] & 0xff) << 8) | (p[9] & 0xff));
        cal.clear();
        cal.set(((p[1] & 0xff) << 8) | (p[2] & 0xff), (p[3] & 0xff) - 1, p[4] & 0xff, p[5] & 0xff, p[6] & 0xff, p[7] & 0xff);
        clockOffsetMs = cal.getTimeInMillis() - offset * 60000L - System.currentTimeMillis();
        // then the transition bits (4 bytes) and the offset change (1): latitude and longitude,
        // big-endian 32-bit
        if (p.length >= 23) {
            latitude = ((p[15] & 0xff) << 24) | ((p[16] & 0xff) << 16) | ((p[17] & 0xff) << 8) | (p[18] & 0xff);
            longitude = ((p[19] & 0xff) << 24) | ((p[20] & 0xff) << 16) | ((p[21] & 0xff) << 8) | (p[22] & 0xff);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    // ---- pairing ----

    /**
     * [1][network key 16][network id][channels 2][mode][unit id][key store: count, then id, role,
     * key 16 each]. Taken while the unit is unpaired, or from an admin session.
     */
    private int pair(Link l, byte[] p) {
        if (unitId != 0 && l.role < ROLE_ADMIN) {
            return BluetoothGatt.GATT_INSUFFICIENT_AUTHORIZATION;
        }
        if (p.length < 1 + 16 + 4 + 1) {
            return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
        }
        int rest = p.length - 17;
        int idLength = -1;
        for (int u : candidateIdLengths(rest)) {
            int storeAt = 17 + u + 4;
            if (storeAt < p.length && storeAt + 1 + 18 * (p[storeAt] & 0xff) == p.length) {
                idLength = u;
                break;
            }
        }
        if (idLength < 0) {
            return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
        }
        synchronized (this) {
            visitorKey = Arrays.copyOfRange(p, 1, 17);
            long id = 0;
            for (int i = Math.max(0, idLength - 6); i < idLength; i++) {
                id = id << 8 | (p[17 + i] & 0xff);
            }
            int at = 17 + idLength;
            channels = ((p[at] & 0xff) << 8) | (p[at + 1] & 0xff);
            networkMode = p[at + 2] & 0xff;
            int newUnitId = p[at + 3] & 0xff;
            takeKeys(p, at + 4);
            networkId = id;
            unitId = newUnitId;
        }
        main.post(this::advertiseOnce);
        return BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * The network's key store [count]{id, role, key 16}, as the pair request and entry 1283 carry
     * it, becomes the unit's keys.
     */
    private void takeKeys(byte[] p, int at) {
        keys.clear();
        keyRoles.clear();
        for (int k = 0, q = at + 1; k < (p[at] & 0xff); k++, q += 18) {
            keys.put(p[q] & 0xff, Arrays.copyOfRange(p, q + 2, q + 18));
            keyRoles.put(p[q] & 0xff, p[q + 1] & 0xff);
        }
    }

    private static int[] candidateIdLengths(int rest) {
        int[] out = new int[rest + 2];
        out[0] = 6;
        for (int i = 0; i <= rest; i++) {
            out[i + 1] = i;
        }
        return out;
    }

    /** [2]: leave the network (admin session). */
    private int unpair(Link l) {
        if (l.role < ROLE_ADMIN) {
            return BluetoothGatt.GATT_INSUFFICIENT_AUTHORIZATION;
        }
        return release();
    }

    /** [4][key 16]: the admin unpair with the key the cloud gave for this link's nonce; any role. */
    private int unpairWithKey(Link l, byte[] p) {
        byte[] key = Arrays.copyOf(UnitCrypto.sha256(adminSecret, l.nonce), 16);
        if (p.length < 17 || !Arrays.equals(key, Arrays.copyOfRange(p, 1, 17))) {
            return BluetoothGatt.GATT_INSUFFICIENT_AUTHORIZATION;
        }
        return release();
    }

    /** Leaves the network: ids, keys and configuration go; the unit advertises unpaired. */
    private int release() {
        synchronized (this) {
            networkId = 0;
            unitId = 0;
            visitorKey = null;
            keys.clear();
            keyRoles.clear();
            configMeta.clear();
            configData.clear();
        }
        main.post(this::advertiseOnce);
        return BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * [11][random 32]: sign own MAC | the link's nonce | random with the unit's key and answer on
     * ca53 with [11][key id 4][signature r|s, each little-endian].
     */
    private int challenge(Link l, byte[] p) throws GeneralSecurityException {
        if (p.length < 33) {
            return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
        }
        byte[] digest = new byte[6 + 16 + 32];
        System.arraycopy(mac, 0, digest, 0, 6);
        System.arraycopy(l.nonce, 0, digest, 6, 16);
        System.arraycopy(p, 1, digest, 22, 32);
        byte[] signature = UnitCrypto.signRaw(signingKey.getPrivate(), digest);
        byte[] answer = new byte[1 + 4 + 64];
        answer[0] = 11;
        answer[1] = (byte) (signingKeyId >> 24);
        answer[2] = (byte) (signingKeyId >> 16);
        answer[3] = (byte) (signingKeyId >> 8);
        answer[4] = (byte) signingKeyId;
        System.arraycopy(signature, 0, answer, 5, 64);
        l.notify(CHAR_COMMAND, answer, false);
        return BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * The fixture description (packet version 4): version, a reserved varint, vendor, model, state
     * length, then the controls (type index, name, bit length, default; a colour temperature
     * control adds its Kelvin range), capabilities, fixture type and a reserved varint. The
     * controls lie in the state bytes in this order: level in byte 0, colour temperature in byte 1.
     * A sensor unit adds its light sensor (16-bit lux reading, then its range). Version 8 goes on
     * with the push button and button name counts (no names), the state mode (46 for a unit driving
     * a DALI line), the vendor id and the light sensor's range.
     */
    public synchronized byte[] fixturePacket() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean tunable = minKelvin > 0 && maxKelvin > 0;
        boolean lightSensor = hasLightSensor();
        writeVarInt(out, 8);
        writeVarInt(out, 0);
        writeString(out, vendor);
        // A unit driving a DALI line names it in its model (the app opens the line's bus by it).
        writeString(out, dali != null && !model.contains("DALI") ? "DALI " + model : model);
        writeVarInt(out, stateLength());
        writeVarInt(out, (tunable ? 2 : 1) + (lightSensor ? 1 : 0));
        writeVarInt(out, 1);
        writeString(out, "Level");
        writeVarInt(out, 8);
        writeVarInt(out, 0);
        if (tunable) {
            writeVarInt(out, 2);
            writeString(out, "Colour temperature");
            writeVarInt(out, 8);
            writeVarInt(out, 128);
            writeVarInt(out, minKelvin);
            writeVarInt(out, maxKelvin);
        }
        if (lightSensor) {
            writeVarInt(out, 20);
            writeString(out, "Light");
            writeVarInt(out, 16);
            writeVarInt(out, 0);
            ByteArrayOutputStream range = new ByteArrayOutputStream();
            writeVarInt(range, maxLux);
            out.write(range.size());
            out.write(range.toByteArray(), 0, range.size());
        }
        // capabilities: bit 1, push buttons
        writeVarInt(out, pushButtons > 0 ? 2 : 0);
        writeVarInt(out, fixtureType);
        writeVarInt(out, 0);
        out.write(pushButtons);
        out.write(0);
        out.write(dali != null ? STATE_MODE_DALI : 0);
        out.write(vendorId);
        writeVarInt(out, lightSensor ? maxLux : 0);
        return out.toByteArray();
    }

    private static void writeString(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    // ---- configuration sync ----

    /**
     * [11][generation][id][revision << 1 | deleted][data] (varints): keep it, and hand it on to
     * every unit of the mesh, which keeps it too (the key store, 1283, becomes its keys); notify
     * the list.
     */
    private int configEntry(Link l, byte[] p) {
        int[] pos = {1};
        int generation = readVarInt(p, pos);
        int id = readVarInt(p, pos);
        int revision = readVarInt(p, pos);
        if (pos[0] > p.length) {
            return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
        }
        int required = (id == 1283 || id == 1284) ? ROLE_ADMIN : ROLE_MANAGER;
        if (l.role < required) {
            return BluetoothGatt.GATT_INSUFFICIENT_AUTHORIZATION;
        }
        byte[] state = stateReport();
        for (StandInUnit unit : mesh()) {
            synchronized (unit) {
                unit.configMeta.put(id, new int[]{generation, revision});
                if ((revision & 1) != 0) {
                    unit.configData.remove(id);
                } else {
                    unit.configData.put(id, Arrays.copyOfRange(p, pos[0], p.length));
                    if (id == 1283 && pos[0] < p.length && p.length - pos[0] == 1 + 18 * (p[pos[0]] & 0xff)) {
                        unit.takeKeys(p, pos[0]);
                    }
                }
                // The list's sequence is the generation of the entries it holds: the app takes it
                // as each listed entry's generation, so a count of writes would read as a newer one.
                unit.configSequence = Math.max(unit.configSequence, generation);
            }
        }
        byte[] one = varInts(9, configSequence, id, revision, 0);
        l.notify(CHAR_STATE, one, false);
        // an entry that changes a unit's state (a sensor's calibration, its reading) is reported
        byte[] changed = stateReport();
        if (!Arrays.equals(state, changed)) {
            l.notify(CHAR_STATE, changed, false);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** The whole entry list as [9][sequence]{id, revision << 1 | deleted}[0], split to the MTU. */
    private List<byte[]> configNotifies(Link l) {
        List<byte[]> out = new ArrayList<>();
        int room = Math.max(16, l.mtu - 3 - 20 - 8);
        ByteArrayOutputStream cur = new ByteArrayOutputStream();
        synchronized (this) {
            writeVarInt(cur, 9);
            writeVarInt(cur, configSequence);
            for (Map.Entry<Integer, int[]> e : configMeta.entrySet()) {
                if (cur.size() > room) {
                    out.add(cur.toByteArray());
                    cur = new ByteArrayOutputStream();
                    writeVarInt(cur, 9);
                    writeVarInt(cur, configSequence);
                }
                writeVarInt(cur, e.getKey());
                writeVarInt(cur, e.getValue()[1]);
            }
        }
        writeVarInt(cur, 0);
        out.add(cur.toByteArray());
        return out;
    }

    /** The entry list without the notify type byte (the ca54 read). */
    private synchronized byte[] configList(boolean withType) {
        ByteArrayOutputStream cur = new ByteArrayOutputStream();
        if (withType) {
            writeVarInt(cur, 9);
        }
        writeVarInt(cur, configSequence);
        for (Map.Entry<Integer, int[]> e : configMeta.entrySet()) {
            writeVarInt(cur, e.getKey());
            writeVarInt(cur, e.getValue()[1]);
        }
        writeVarInt(cur, 0);
        return cur.toByteArray();
    }

    /**
     * The payload of fragment index of configuration entry id, as the app builds a unit's entry
     * ([1] then [index][varint length][payload] for each fragment), or null while it holds none.
     * In a unit's own entry (id = unit id): 2 to 5 the states of the modes, 13 the beacon's power,
     * 15 the dim levels (flags 2, startup minimum, minimum, maximum), 17 a linked sensor, 19 the
     * daylight gain.
     */
    public synchronized byte[] fragment(int id, int index) {
        byte[] d = configData.get(id);
        int[] pos = {1};
        while (d != null && d.length > 0 && d[0] == 1 && pos[0] < d.length) {
            int at = d[pos[0]++] & 0xff;
            int length = readVarInt(d, pos);
            if (at == index) {
                return Arrays.copyOfRange(d, pos[0], Math.min(d.length, pos[0] + length));
            }
            pos[0] += length;
        }
        return null;
    }

    /** The data of a configuration entry as the app sent it, or null. */
    public synchronized byte[] configEntry(int id) {
        byte[] data = configData.get(id);
        return data == null ? null : data.clone();
    }

    /** A schedule event as the unit keeps it: its start's time type and time, and the scenes it sets. */
    public static final class Event {
        /** Of the start time: 0 hour and minute, 1 sunrise, 2 sunset. */
        public int timeType;
        /** Of the start time, with time type 0. */
        public int hour, minute;
        public int[] sceneIds;
    }

    /**
     * The schedule event of this index, decoded from its configuration entry (0x200 | index,
     * version 4: [4][0], flags and the packed start and end times little-endian, the curve twice,
     * the scene count, the scene ids, then their levels), or null while none is kept. The packed
     * start holds the date type in 2 bits, the date or weekdays in 17, then the time type in 2,
     * the hour in 5 and the minute in 6.
     */
    public synchronized Event event(int index) {
        byte[] d = configData.get(0x200 | index);
        if (d == null || d.length < 17 || d[0] != 4) {
            return null;
        }
        int start = (d[4] & 0xff) | (d[5] & 0xff) << 8 | (d[6] & 0xff) << 16 | (d[7] & 0xff) << 24;
        Event e = new Event();
        e.timeType = start >>> 19 & 3;
        e.hour = start >>> 21 & 31;
        e.minute = start >>> 26 & 63;
        e.sceneIds = new int[d[16] & 0xff];
        for (int i = 0; i < e.sceneIds.length && 17 + i < d.length; i++) {
            e.sceneIds[i] = d[17 + i] & 0xff;
        }
        return e;
    }

    /**
     * The start times (hour * 60 + minute) of an automation scene's conditions, decoded from its
     * configuration entry (0x700 | scene id, version 1: [1], the member count and ids, flags, the
     * condition count, then per condition its packed time big-endian, as an event's start, a
     * 16-bit threshold and its scene count and scenes), or null while none is kept.
     */
    public synchronized int[] conditionTimes(int sceneId) {
        byte[] d = configData.get(0x700 | sceneId);
        if (d == null || d.length < 4 || d[0] != 1) {
            return null;
        }
        int at = 2 + (d[1] & 0xff) + 1;
        int[] times = new int[d[at++] & 0xff];
        for (int i = 0; i < times.length && at + 7 <= d.length; i++) {
            int packed = (d[at] & 0xff) << 24 | (d[at + 1] & 0xff) << 16 | (d[at + 2] & 0xff) << 8 | (d[at + 3] & 0xff);
            times[i] = (packed >>> 21 & 31) * 60 + (packed >>> 26 & 63);
            at += 7 + 2 * (d[at + 6] & 0xff);
        }
        return times;
    }

    // ---- commands ----

    /**
     * [7] then records: flags 2 (bits 0-5 payload length, 0x200 extra byte), function, request id
     * 2, opcode 2 (low byte addressing: 0 network, 1 unit, 2 scene, 0x0b bitmask; high byte
     * target), age 2, [extra], payload. Each unit of the mesh addressed executes it; queries are
     * answered with a Response record, state changes with a state report.
     */
    private int commands(Link l, byte[] p) {
        if (l.role < ROLE_USER) {
            return BluetoothGatt.GATT_INSUFFICIENT_AUTHORIZATION;
        }
        ByteArrayOutputStream responses = new ByteArrayOutputStream();
        responses.write(7);
        boolean stateChanged = false;
        int at = 1;
        while (p.length - at >= 9) {
            int flags = ((p[at] & 0xff) << 8) | (p[at + 1] & 0xff);
            int function = p[at + 2] & 0xff;
            int requestId = ((p[at + 3] & 0xff) << 8) | (p[at + 4] & 0xff);
            int opcode = ((p[at + 5] & 0xff) << 8) | (p[at + 6] & 0xff);
            at += 9;
            if ((flags & 0x200) != 0) {
                at++;
            }
            int length = flags & 0x3f;
            if (at + length > p.length) {
                break;
            }
            byte[] payload = Arrays.copyOfRange(p, at, at + length);
            at += length;
            byte[] args = payload;
            if ((opcode & 0xff) == 0x0b) {
                args = Arrays.copyOf(payload, Math.min(payload.length, opcode >> 8));
            }
            for (StandInUnit unit : mesh()) {
                if (!unit.addressed(opcode, payload)) {
                    continue;
                }
                byte[] answer = unit.execute(function, args);
                if (function == F_SET_LEVEL && answer == STATE_CHANGED) {
                    // a level sent to a scene starts that scene on the unit; one sent to the unit
                    // or the network ends it
                    unit.sceneId = (opcode & 0xff) == 2 ? opcode >> 8 : 0;
                }
                if (answer == STATE_CHANGED) {
                    stateChanged = true;
                    if ((flags & 0x40) != 0) {
                        writeResponse(responses, unit.unitId, requestId, new byte[0]);
                    }
                } else if (answer != null) {
                    writeResponse(responses, unit.unitId, requestId, answer);
                }
            }
        }
        if (responses.size() > 1) {
            l.notify(CHAR_STATE, responses.toByteArray(), false);
        }
        if (stateChanged) {
            l.notify(CHAR_STATE, stateReport(), false);
        }
        for (StandInUnit unit : mesh()) {
            if (unit.lineSearchFrom >= 0) {
                l.notify(CHAR_STATE, unit.lineSearch(), false);
            }
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    private List<StandInUnit> mesh() {
        List<StandInUnit> out = new ArrayList<>();
        for (StandInUnit unit : ALL) {
            if (unit == this || (networkId != 0 && unit.networkId == networkId && unit.unitId != 0)) {
                out.add(unit);
            }
        }
        return out;
    }

    boolean addressed(int opcode, byte[] payload) {
        int mode = opcode & 0xff;
        int target = opcode >> 8;
        switch (mode) {
            case 0: return true;
            case 1: return target == unitId;
            case 2: return holdsScene(target);
            case 0x0b: {
                if (target >= payload.length) return false;
                int origin = payload[target] & 0xff;
                int offset = unitId - origin;
                int index = target + 1 + offset / 8;
                return offset >= 0 && index < payload.length && (payload[index] & (1 << (offset % 8))) != 0;
            }
            default: return false;
        }
    }

    /**
     * Whether the unit's entry of this scene (0x100 | scene id, version 4: [4][circadian profile],
     * then per value its size, the value, the length of its unit list and the list: ids, each
     * alone or followed by 0xff, a mask length and a mask of the ids after it) names the unit.
     */
    synchronized boolean holdsScene(int sceneId) {
        byte[] d = configData.get(0x100 | sceneId);
        int at = 2;
        while (d != null && at < d.length && d[0] == 4) {
            at += 1 + (d[at] & 0xff);
            int end = at < d.length ? Math.min(d.length, at + 1 + (d[at] & 0xff)) : at;
            for (at++; at < end; at++) {
                int id = d[at] & 0xff;
                if (id == unitId) {
                    return true;
                }
                if (at + 2 < end && (d[at + 1] & 0xff) == 0xff) {
                    int offset = unitId - id - 1, mask = at + 3 + offset / 8;
                    if (offset >= 0 && offset / 8 < (d[at + 2] & 0xff) && mask < end && (d[mask] & (1 << (offset % 8))) != 0) {
                        return true;
                    }
                    at += 2 + (d[at + 2] & 0xff);
                }
            }
            at = end;
        }
        return false;
    }

    /** What execute returns for a command that changed the unit's state. */
    static final byte[] STATE_CHANGED = new byte[0];

    /** Runs one command on this unit: null for nothing to say, STATE_CHANGED, or an answer. */
    synchronized byte[] execute(int function, byte[] args) {
        switch (function) {
            case F_SET_LEVEL:
            case F_SET_TW_LEVEL:
                if (args.length == 2 && (args[0] & 0xff) == 0xff) {
                    return STATE_CHANGED;
                }
                if (args.length >= 1) {
                    level = args[0] & 0xff;
                    stateBytes = withByte(stateBytes, 0, level);
                }
                return STATE_CHANGED;
            case F_SET_TEMPERATURE:
                if (args.length >= 1) {
                    temperature = args[0] & 0xff;
                    stateBytes = withByte(stateBytes, 1, temperature);
                }
                return STATE_CHANGED;
            case F_SET_STATE:
                if (args.length >= 1) {
                    stateBytes = Arrays.copyOf(args, Math.min(16, args.length));
                    level = stateBytes[0] & 0xff;
                    if (stateBytes.length > 1) {
                        temperature = stateBytes[1] & 0xff;
                    }
                }
                return STATE_CHANGED;
            case F_SCENE_SWITCH:
                sceneId = args.length > 0 ? args[0] & 0xff : 0;
                return STATE_CHANGED;
            case F_IDENTIFY:
                identifyUntil = System.currentTimeMillis() + 5000L;
                return null;
            case F_SET_PARAMETER:
                if (args.length >= 1) {
                    parameters.put(args[0] & 0xff, Arrays.copyOfRange(args, 1, args.length));
                }
                return null;
            case F_SYSTEM_SERVICE:
                // Service 9, version 1: the licence records whose codes follow.
                if (args.length >= 2 && args[0] == 9) {
                    return licenceStatus(Arrays.copyOfRange(args, 2, args.length));
                }
                return null;
            case F_GET_PARAMETER:
                if (args.length >= 1 && (args[0] & 0xff) == 0xff) {
                    return deviceBlock();
                }
                if (args.length >= 1) {
                    // The value alone, as SetParameter gave it after the tag (Parameter.decode reads it whole).
                    byte[] v = parameters.get(args[0] & 0xff);
                    return v != null ? v.clone() : new byte[0];
                }
                return null;
            case F_EXECUTE_DALI:
                return dali(args);
            case F_DALI_DEVICES:
                return daliDevices();
            case F_NODE_TABLE: {
                // Keeps the header and the nodes the count names that were sent; answers that count.
                int count = args.length >= 4 ? Math.min(args[1] & 0xff, (args.length - 4) / 4) : 0;
                nodeTable = Arrays.copyOf(args, Math.min(args.length, 4 + 4 * count));
                return new byte[]{(byte) count};
            }
            case F_RESET_NETWORK:
            case F_DELETE_NODE:
                return null;
            default:
                return null;
        }
    }

    /** The state bytes, as long as the fixture description says (level, colour temperature, lux). */
    synchronized byte[] currentState() {
        boolean tunable = minKelvin > 0 && maxKelvin > 0;
        int length = stateLength();
        byte[] out = stateBytes.length >= length ? stateBytes.clone() : Arrays.copyOf(stateBytes, length);
        if (stateBytes.length < 2 && tunable) {
            out[1] = (byte) (temperature >= 0 ? temperature : 128);
        }
        if (hasLightSensor()) {
            // The sensor reports its reading, its kept calibration added, plus one (0 is no
            // reading), as the app reads it.
            int at = tunable ? 2 : 1;
            int reported = Math.max(0, lux + daylightCalibration()) + 1;
            out[at] = (byte) reported;
            out[at + 1] = (byte) (reported >> 8);
        }
        return out;
    }

    /**
     * The calibration the unit keeps for its light sensor, in lux: of its own entry's daylight
     * fragment (16: tolerance byte, rate, sensitivity, enabled, calibration zigzag-coded, varints),
     * 0 while it holds none.
     */
    public synchronized int daylightCalibration() {
        byte[] d = fragment(unitId, 16);
        if (d == null) {
            return 0;
        }
        int[] pos = {1};
        for (int i = 0; i < 3; i++) {
            readVarInt(d, pos);
        }
        int zigzag = readVarInt(d, pos);
        return pos[0] > d.length ? 0 : (zigzag >>> 1) ^ -(zigzag & 1);
    }

    /** Sensor units (fixture types 4 and 5) carry a light sensor. */
    boolean hasLightSensor() {
        return fixtureType == 4 || fixtureType == 5;
    }

    /** State bytes: level, colour temperature when tunable, two lux bytes with a light sensor. */
    int stateLength() {
        return 1 + (minKelvin > 0 && maxKelvin > 0 ? 1 : 0) + (hasLightSensor() ? 2 : 0);
    }

    /** The licence records of the given codes, in the order asked. */
    private byte[] licenceStatus(byte[] codes) {
        byte[] all = licenceStatus();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte code : codes) {
            for (int at = 0; at + 1 < all.length; at += 2 + (all[at + 1] & 0xff)) {
                if (all[at] == code) {
                    out.write(all, at, 2 + (all[at + 1] & 0xff));
                }
            }
        }
        return out.toByteArray();
    }

    private byte[] licenceStatus() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(STATUS_BATCH);
        out.write(4);
        writeBytes(out, licenseBatch, 4);
        out.write(STATUS_DEVICE_COUNT);
        out.write(1);
        out.write(licensedDaliDevices & 0xff);
        out.write(STATUS_TIMESTAMP);
        out.write(4);
        writeBytes(out, licenseTimestamp, 4);
        return out.toByteArray();
    }

    /**
     * The device block, 32 bytes: byte 6 the MCU type with 0x40 while the firmware is locked,
     * bytes 8-11 the batch (little-endian), bytes 16-23 the MCU serial; the others 0.
     */
    private byte[] deviceBlock() {
        byte[] b = new byte[32];
        b[6] = (byte) ((mcuType & 0x3f) | (locked ? 0x40 : 0));
        for (int i = 0; i < 4; i++) {
            b[8 + i] = (byte) (batch >>> (8 * i));
        }
        for (int i = 0; i < 8; i++) {
            b[16 + i] = (byte) (mcuSerial >>> (8 * (7 - i)));
        }
        return b;
    }

    /** [tag][address byte, opcode]...: answer [tag][pair count] then one 16-bit answer (LE) per pair. */
    private byte[] dali(byte[] args) {
        if (dali == null || args.length < 1) {
            return null;
        }
        int pairs = (args.length - 1) / 2;
        byte[] answer = new byte[2 + 2 * pairs];
        answer[0] = args[0];
        answer[1] = (byte) pairs;
        for (int i = 0; i < pairs; i++) {
            int a = dali.send(args[1 + 2 * i], args[2 + 2 * i]);
            answer[2 + 2 * i] = (byte) a;
            answer[3 + 2 * i] = (byte) (a >> 8);
            // 0xD3 X is the controller's own frame (no gear's address): search the line
            if ((args[1 + 2 * i] & 0xff) == 0xd3) {
                lineSearchFrom = args[2 + 2 * i] & 0xff;
            }
        }
        return answer;
    }

    /**
     * [short address][status] of each gear that answers QUERY STATUS on the controller's line,
     * addresses 0 to 63 in order (31 at most, as a response holds 63 bytes).
     */
    private byte[] daliDevices() {
        if (dali == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int a = 0; a < 64 && out.size() < 62; a++) {
            int status = dali.send((a << 1) | 1, 0x90);
            if (status < DaliLine.NO_ANSWER) {
                out.write(a);
                out.write(status);
            }
        }
        return out.toByteArray();
    }

    /**
     * The controller's line search, run after it answered the frame: X below 64 gives every gear an
     * address from X on, 255 gives one only to gear without an address (the lowest free ones). The
     * events go out as a [7] record packet, each [event][value][0xDA][0] from the unit: 3 search
     * started, 19 a gear found at its address, 35 a gear given an address, 51 the gear found.
     */
    byte[] lineSearch() {
        int from = lineSearchFrom;
        lineSearchFrom = -1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(7);
        writeEvent(out, 3, 0);
        int found = 0;
        synchronized (dali) {
            java.util.Set<Integer> used = new java.util.TreeSet<>();
            for (DaliLine.Gear g : dali.gear) {
                if (from >= 64 && g.shortAddress < 64) {
                    used.add(g.shortAddress);
                }
            }
            int next = from < 64 ? from : 0;
            for (DaliLine.Gear g : dali.gear) {
                boolean given = from < 64 || g.shortAddress >= 64;
                if (given) {
                    while (used.contains(next)) {
                        next++;
                    }
                    if (next >= 64) {
                        continue;
                    }
                    g.shortAddress = next;
                    used.add(next);
                }
                writeEvent(out, given ? 35 : 19, g.shortAddress);
                found++;
            }
        }
        writeEvent(out, 51, found);
        return out.toByteArray();
    }

    /** One event record: flags (4 payload bytes), function, request id (unit, sequence), opcode 0x000D, age. */
    private void writeEvent(ByteArrayOutputStream out, int event, int value) {
        out.write(0);
        out.write(4);
        out.write(F_DEVICE_EVENT_3);
        out.write(unitId);
        out.write(eventSequence++);
        out.write(0);
        out.write(0x0d);
        out.write(0);
        out.write(0);
        out.write(event);
        out.write(value);
        out.write(0xda);
        out.write(0);
    }

    private static void writeResponse(ByteArrayOutputStream out, int unitId, int requestId, byte[] payload) {
        int flags = (payload.length & 0x3f) | 0x200;
        out.write(flags >> 8);
        out.write(flags);
        out.write(F_RESPONSE);
        out.write(unitId);
        out.write(requestId & 0xff);
        out.write(unitId);
        out.write(1);
        out.write(0);
        out.write(0);
        out.write(requestId & 0xff);
        out.write(payload, 0, Math.min(63, payload.length));
    }

    /**
     * [6] then per unit of the mesh: id, flags, (state length - 1) << 4, condition, [scene],
     * state. The flags as the app reads them (UnitCommandQueue.writeOutgoing into
     * Unit.setStateFromAir): 1 on, 2 online; 4 announces the condition byte, the unit's status
     * byte (an extended-grade unit's fault is read there, a regular-grade one's from its
     * advertisement); 8 the scene the unit runs; 16 would announce a last-on level, sent none here.
     */
    byte[] stateReport() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(6);
        for (StandInUnit unit : mesh()) {
            if (unit.unitId == 0) {
                continue;
            }
            byte[] state = unit.currentState();
            int scene = unit.sceneId;
            out.write(unit.unitId);
            out.write((unit.level > 0 ? 1 : 0) | 2 | 4 | (scene != 0 ? 8 : 0));
            out.write((state.length - 1) << 4);
            out.write(unit.statusByte);
            if (scene != 0) {
                out.write(scene);
            }
            out.write(state, 0, state.length);
        }
        return out.toByteArray();
    }

    // ---- firmware update (plain packets on ca53, answers as 2-byte little-endian codes) ----

    private int firmware(Link l, byte[] v) {
        int type = v[0] & 0xff;
        switch (type) {
            case 1: {
                if (v.length >= 9 && v.length < 11) {
                    fwVersion = ((v[3] & 0xff) << 8) | (v[4] & 0xff);
                    fwBlockCount = ((v[7] & 0xff) << 8) | (v[8] & 0xff);
                } else if (v.length >= 11) {
                    fwVersion = ((v[1] & 0xff) << 8) | (v[2] & 0xff);
                    fwBlockCount = ((v[9] & 0xff) << 8) | (v[10] & 0xff);
                } else {
                    return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
                }
                fwBlock = 0;
                fwFailures = 0;
                fwCurrent = null;
                code(l, fwVersion <= firmwareVersion ? 65535 : 65530);
                return BluetoothGatt.GATT_SUCCESS;
            }
            case 2:
                if (fwVersion < 0) return BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
                fwCurrent = new ByteArrayOutputStream();
                fwCurrent.write(v, 1, v.length - 1);
                return BluetoothGatt.GATT_SUCCESS;
            case 3:
                if (fwCurrent == null) return BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
                fwCurrent.write(v, 1, v.length - 1);
                return BluetoothGatt.GATT_SUCCESS;
            case 4: {
                if (fwCurrent == null) return BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
                byte[] block = fwCurrent.toByteArray();
                fwCurrent = null;
                boolean ok = false;
                if (block.length >= 4) {
                    CRC32 crc = new CRC32();
                    crc.update(block, 4, block.length - 4);
                    int sum = (int) crc.getValue();
                    int stored = (block[0] & 0xff) | (block[1] & 0xff) << 8 | (block[2] & 0xff) << 16 | (block[3] & 0xff) << 24;
                    ok = sum == stored;
                }
                if (ok) {
                    fwBlock++;
                    fwFailures = 0;
                    code(l, fwBlock);
                } else if (++fwFailures > 3) {
                    code(l, 65533);
                } else {
                    code(l, fwBlock);
                }
                return BluetoothGatt.GATT_SUCCESS;
            }
            case 5:
                if (fwVersion >= 0 && fwBlock == fwBlockCount) {
                    if (regular) {
                        for (StandInUnit unit : mesh()) {
                            unit.holdUpgrade(fwVersion);
                        }
                    } else {
                        firmwareVersion = fwVersion;
                    }
                    fwVersion = -1;
                    code(l, 65534);
                    // The unit restarts into the new firmware.
                    handler.post(() -> {
                        for (Link open : links) {
                            open.shadow.notifyDisconnection(address);
                        }
                        main.post(this::advertiseOnce);
                    });
                } else {
                    code(l, 65533);
                }
                return BluetoothGatt.GATT_SUCCESS;
            case 6:
                fwVersion = -1;
                fwCurrent = null;
                return BluetoothGatt.GATT_SUCCESS;
            default:
                return BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION;
        }
    }

    // ---- regular grade: the legacy protocol ----

    /**
     * ca51: connection hash 8, unit id, flags (low byte), MTU, protocol version, flags (high byte);
     * ca53: the fixture description, plain.
     */
    private byte[] legacyRead(Link l, UUID uuid) {
        if (uuid.equals(CHAR_COMMAND)) {
            return hardwareConfig != null ? hardwareConfig : fixturePacket();
        }
        if (!uuid.equals(CHAR_HELLO)) {
            return null;
        }
        int flags = flagsWord();
        byte[] hello = Arrays.copyOf(l.nonce, 13);
        hello[8] = (byte) unitId;
        hello[9] = (byte) flags;
        hello[10] = (byte) l.mtu;
        hello[11] = (byte) protocolVersion;
        hello[12] = (byte) (flags >> 8);
        return hello;
    }

    /**
     * ca53 takes the plain pair request and the firmware blocks; ca51 and ca52 take signed packets
     * (version, time, gateway commands), refused unless signed with one of the network's keys. The
     * version is answered with state records: unit id, 0x80 online | 0x20 level follows | length,
     * level, state.
     */
    private int legacyWrite(Link l, UUID uuid, byte[] v) throws GeneralSecurityException {
        if (uuid.equals(CHAR_COMMAND)) {
            return v[0] == 1 && v.length == 43 ? legacyPair(v) : firmware(l, v);
        }
        int role = v.length > 4 ? signer(l, v) : ROLE_DENIED;
        if (role == ROLE_DENIED) {
            return BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION;
        }
        if (uuid.equals(CHAR_STATE) && (v[4] & 0xf0) == 0xf0) {
            gatewayCommands(v, role);
        } else if (uuid.equals(CHAR_STATE) && v[4] == 0) {
            // the app's version: answered with the state of every unit of the mesh
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (StandInUnit unit : mesh()) {
                byte[] state = unit.currentState();
                out.write(unit.unitId);
                out.write(0x80 | 0x20 | state.length);
                out.write(unit.level);
                out.write(state, 0, state.length);
            }
            l.notify(CHAR_STATE, out.toByteArray(), true);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** ROLE_USER for a packet signed with the visitor key, ROLE_MANAGER with the manager key. */
    private int signer(Link l, byte[] v) throws GeneralSecurityException {
        byte[] signed = new byte[8 + v.length - 4];
        System.arraycopy(l.nonce, 0, signed, 0, 8);
        System.arraycopy(v, 4, signed, 8, v.length - 4);
        byte[][] byRole = {visitorKey, managerKey};
        for (int i = 0; i < 2; i++) {
            if (byRole[i] != null && Arrays.equals(Arrays.copyOf(UnitCrypto.cmac(byRole[i], signed, 0, signed.length), 4),
                    Arrays.copyOf(v, 4))) {
                return i == 0 ? ROLE_USER : ROLE_MANAGER;
            }
        }
        return ROLE_DENIED;
    }

    /** [1][unit id][network id 6][manager key 16][visitor key 16][channels 2][mode]: taken while unpaired. */
    private int legacyPair(byte[] p) {
        synchronized (this) {
            if (unitId != 0) {
                return BluetoothGatt.GATT_INSUFFICIENT_AUTHORIZATION;
            }
            long id = 0;
            for (int i = 2; i < 8; i++) {
                id = id << 8 | (p[i] & 0xff);
            }
            managerKey = Arrays.copyOfRange(p, 8, 24);
            visitorKey = Arrays.copyOfRange(p, 24, 40);
            channels = ((p[40] & 0xff) << 8) | (p[41] & 0xff);
            networkMode = p[42] & 0xff;
            networkId = id;
            unitId = p[1] & 0xff;
        }
        main.post(this::advertiseOnce);
        return BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * Commands after the signature: [239 + length][type, 0x40 sequence and 0x80 target follow]
     * [sequence][target][200][payload]. ExecuteExtendedUpgrade (type 16, manager key) carries the
     * version little-endian: every holder of that image in the mesh restarts into it; 0 drops it.
     */
    private void gatewayCommands(byte[] v, int role) {
        int at = 4;
        while (at + 3 <= v.length) {
            int length = (v[at] & 0xff) - 239, type = v[at + 1] & 0xff;
            int payload = at + 3 + Integer.bitCount(type & 0xc0);
            if (length < 3 || at + length > v.length) {
                return;
            }
            if ((type & 0x3f) == C_EXECUTE_EXTENDED_UPGRADE && role >= ROLE_MANAGER && payload + 2 <= at + length) {
                int version = (v[payload] & 0xff) | (v[payload + 1] & 0xff) << 8;
                for (StandInUnit unit : mesh()) {
                    unit.switchGrade(version);
                }
            }
            at += length;
        }
    }

    synchronized void holdUpgrade(int version) {
        if (regular) {
            upgradeImage = version;
            locked = true;
            main.post(this::advertiseOnce);
        }
    }

    /** Restarts into the held image of this version, in the extended grade and unpaired; 0 drops the image. */
    void switchGrade(int version) {
        synchronized (this) {
            if (!regular || (version != 0 && version != upgradeImage)) {
                return;
            }
            locked = false;
            upgradeImage = -1;
            if (version != 0) {
                regular = false;
                variant = 1;
                protocolVersion = 11;
                firmwareVersion = version;
                networkId = 0;
                unitId = 0;
                visitorKey = null;
                managerKey = null;
            }
        }
        handler.post(() -> {
            if (!regular) {
                for (Link open : links) {
                    open.shadow.notifyDisconnection(address);
                }
            }
            main.post(this::advertiseOnce);
        });
    }

    private static void code(Link l, int value) {
        l.notify(CHAR_COMMAND, new byte[]{(byte) value, (byte) (value >> 8)}, true);
    }

    // =====================================================================================
    // Helpers
    // =====================================================================================

    static UUID shortUuid(String hex4) {
        return UUID.fromString("0000" + hex4 + "-0000-1000-8000-00805f9b34fb");
    }

    private static byte[] withByte(byte[] bytes, int index, int value) {
        byte[] out = bytes.length > index ? bytes.clone() : Arrays.copyOf(bytes, index + 1);
        out[index] = (byte) value;
        return out;
    }

    static int readVarInt(byte[] p, int[] pos) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            if (pos[0] >= p.length) {
                pos[0] = p.length + 1;
                return 0;
            }
            int b = p[pos[0]++] & 0xff;
            value |= (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        return value;
    }

    static void writeVarInt(ByteArrayOutputStream out, int value) {
        while ((value & ~0x7f) != 0) {
            out.write((value & 0x7f) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    private static byte[] varInts(int type, int... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        for (int v : values) {
            writeVarInt(out, v);
        }
        return out.toByteArray();
    }

    private static void writeBytes(ByteArrayOutputStream out, long value, int count) {
        for (int i = count - 1; i >= 0; i--) {
            out.write((int) (value >>> (8 * i)));
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
