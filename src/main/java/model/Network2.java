package model;


import app.model.KeyRole;
import app.model.KeyStore;
import app.model.ControllerSettings;
import app.model.AnimationScene;
import app.model.Beacon;
import app.device.CompositeController;
import app.model.BitmapJsonExportable;
import app.model.BoolListener;
import app.model.ButtonConfig;
import app.model.Cell;
import app.model.CellType;
import app.model.CircadianProfile;
import app.model.Controller;
import app.model.EventType;
import app.model.FirmwareGrade;
import app.model.Fixture;
import app.model.FixtureType;
import app.model.KeyEntry;
import app.model.MacAddress;
import app.model.NetworkMode;
import app.model.NetworkRunnable;
import app.model.NetworkStatus;
import app.model.NetworkType;
import app.model.RegularScene;
import app.model.Photo;
import app.model.MultiStateListener;
import app.model.NetworkScheduler;
import app.model.InputDialogListener;
import app.model.NetworkRenameListener;
import app.model.AccessControl;
import app.model.ConditionalScene;
import app.model.FixtureCache;
import app.model.ControlPointGraph;
import app.model.RadioTxPower;
import app.model.BaseRecord;
import app.model.ParameterValueType;
import app.model.UnitDetails;
import app.model.ControlAction;
import app.model.DateTimeSchedule;
import app.model.ManualControl;
import app.model.ManualControlBehaviour;
import app.model.TimeSchedule;
import app.model.IndexedSlot;
import app.model.SmartSwitchControl;
import app.model.UnitBinding2;
import app.model.SensorSettings;
import app.model.RoomPhoto;
import app.model.Subscription;
import app.model.NetworkEventHandler;
import app.model.NodeListener;
import app.model.RunnableTask;
import app.model.Scene;
import app.model.SceneRef;
import app.model.SceneType;
import app.model.SiteGroup;
import app.model.SwitchConfig;
import app.model.ThrottledUpdater;
import app.model.TimeWeekday;
import app.model.Unit;
import app.model.UnitStartupMode;
import app.model.UserAccount;
import app.model.Vendor;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import app.bluetooth.gatt.DoneCallback;
import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.commands.NetworkConfiguration;
import bluetooth.SessionTask;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.NetworkDialogClickListener;
import veldenia.ambi.pages.ResultCallback3;
import veldenia.ambi.pages.CallbackAdapter;
import app.ui.dialog.ShapedDialogBuilder;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import app.cloud.network.CloudRequest;
import app.cloud.network.ResultCallback;
import app.cloud.network.NetworkCallback;
import app.cloud.network.ImageCallback;
import app.cloud.network.StatusMapper;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.device.Device;
import app.device.AbstractDevice;

import console.Console;

import app.dali.DaliBus;
import app.dali.DaliGateway;
import app.dali.DaliScanner;
import app.dali.PeriodicTask;

import app.bluetooth.gatt.GattConnection;

import images.ImageTask;

import veldenia.ambi.pages.DialogActionHandler;
import veldenia.ambi.pages.TransactionProgressListener;

import app.log.DeviceLog;

import app.actions.MappingFunction;

import runnables.BlockTask;

import net.torranor.NetworkSettings;

import sorting.CommandComparator;

import errors.ErrorLog;


import tasks.CallbackTask;

import text.StringFormat;


import java.io.File;
import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.UUID;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Networks sort online first and then by name (compareTo), and writeToJson puts only uuid, hueMac
 * and type into a given object.
 */
public final class Network2 extends ThrottledUpdater implements Comparable, BitmapJsonExportable {
    /**
     * Id of the site this network belongs to, kept even while site is unresolved; importPublic
     * reads an empty id as null, setSite stores "" when the site is cleared, and resolveSite
     * matches it against the domain's sites.
     */
    public String siteId;
    /**
     * Created on demand by keyStoreOrCreate; exportPublicFields writes pendingKeyStore in its
     * place while one exists.
     */
    public KeyStore keyStore;
    /**
     * Cloud session sent with the network PUT and image uploads; continueSynchronize(int) clears
     * it on login failures, and toString and exportDiagnostic mask it.
     */
    public String session;
    public KeyStore pendingKeyStore;
    public ControllerSettings security;
    /**
     * Id of the key entry used for the login; on extended grade askForPassword names the admin
     * prompt after this entry, and a failed login sets it to 0.
     */
    public int keyId;
    public String gatewayToken;
    public String gatewayName;
    /**
     * Bit flags tested by hasGatewayOption.
     */
    public int gatewayOptions;
    public boolean gatewayNotify;
    public boolean externalBridgeEnabled;
    public String externalBridgeUrl;
    /**
     * Cursor into images shared by the upload and download steps of the sync; each step resets it
     * to 0 and advances it one entry per image looked at, so a step resumed after an image request
     * goes on with the next entry.
     */
    public int imageIndex;
    /**
     * exportGateway writes gwT1 and gwT2 into this object as T1 and T2 before sending it.
     */
    public JSONObject gatewayValues;
    public String loginPassword;
    public String guestPassword;
    public RoomPhoto image;
    public String managerPassword;
    /**
     * Present only while maintenance is switched on through setMaintenance.
     */
    public NetworkScheduler maintenance;
    /**
     * Set when synchronize is called during a running sync; finishSync then starts one more sync
     * and clears it.
     */
    public boolean resyncPending;
    public String id;
    /**
     * Stamped by notifyChanged; a finished sync clears changed only when lastExportTime is later
     * than this.
     */
    public long lastChangeTime;
    public String uuid;
    /**
     * When the throttled export is due: schedule sets it 3000 ms ahead and onExport sets it back
     * to 0.
     */
    public long exportDueTime;
    public long lastExportTime;
    public long lastSyncTime;
    /**
     * Two channel numbers in one short, the first in the low byte and the second in the high byte
     * (getSecondChannel); initializeNew packs them, so 5 and 30 give 5 | 30 << 8 = 7685.
     */
    public short channels;
    public long lastUpdateNotify;
    public int revision;
    public int gwT1;
    public int gwT2;
    public boolean refreshPending;
    public int refreshCount;
    /**
     * 16 random bytes from initializeNew, stored as hex; uploaded room images are encrypted with
     * this key.
     */
    public byte[] visitorKey;
    public byte[] managerKey;
    public String name;
    public String email;
    public String hueMac;
    public String hueUsername;
    /**
     * Guards connect and disconnect so each acts only on a real change; the reconnect after a sync
     * runs only while it is set.
     */
    public boolean connected;
    /**
     * Marks edits not yet synced: notifyChanged sets it, and a finished sync whose export came
     * after the last change clears it, as does synchronize on private and demo networks.
     */
    public boolean changed;
    /**
     * With an Unknown type, makes the sync look the network up by uuid before logging in.
     */
    public boolean needsResolve;
    /**
     * Set when the type goes from Open to Protected; it makes the sync send the login or create
     * request instead of reusing the session, and creating a network without an id clears it.
     */
    public boolean recreatePending;
    /**
     * Makes a successful sync detach and resume the controller while connected; every finished
     * sync clears it.
     */
    public boolean reconnectAfterSync;
    public boolean allowPrototypes;
    /**
     * Counter for local image ids, counted downward by createRoomPhoto and findOrCreateImage so
     * the ids are negative: from 0 they run -1, -2 and so on.
     */
    public int sequence;
    public NetworkSettings settings;
    public SiteGroup site;
    public JSONObject parameters;
    /**
     * Guards the next*Id counters and generation; Java monitors are reentrant, so bumpGeneration
     * can run while an allocator holds it.
     */
    public final Object idLock = new Object();
    /**
     * Role granted by the login on this network; hasRole also accepts the site role.
     */
    public KeyRole role;
    public NetworkStatus status;
    public NetworkMode mode;
    public FirmwareGrade grade;
    /**
     * Sync step: 1 none, 2 started, 3 resolve, 4 login, 5 upload images, 6 sync, 7 download
     * images, as named in the log of continueSynchronize; isSyncing is true for any value but 1.
     */
    public int syncState;
    /**
     * exportPublicFields leaves this out while it is Denied.
     */
    public KeyRole lastSyncRole;
    /**
     * setType leaves a Demo network's type as it is.
     */
    public NetworkType type;
    public final ArrayList queuedItems;
    public String lastEmail;
    public final Domain domain;
    /**
     * Names the data directory place<placeId>; onExport writes nothing for 0.
     */
    public int placeId;
    public final ArrayList units;
    /**
     * Root of the cell tree of grid units; importPublic rebuilds it when the stored tree is
     * missing or empty.
     */
    public final Cell grid;
    public final ArrayList photos;
    public final ArrayList scenes;
    public final ArrayList images;
    public final ArrayList events;
    public final ArrayList circadianProfiles;
    /**
     * Listeners waiting for the running sync; finishSync answers them together and empties the
     * list, and reset empties it without answering.
     */
    public final ArrayList syncBlocks;
    public final veldenia.ambi.pages.ValueAdapter presenter;
    /**
     * Raised by bumpGeneration; importPublic reads a stored 0 as 1.
     */
    public int generation;
    public double longitude;
    public double latitude;
    public TimeZone timeZone;
    public final CompositeController controller;
    /**
     * The last id handed out for each kind; importPublic keeps them in 0..255, and allocation
     * tries the following values, wrapping past the limit to 1.
     */
    public int nextEventId;
    public int nextSceneId;
    public int nextUnitId;
    public int nextControlId;
    public int nextGroupId;
    public int nextProfileId;
    public boolean nearbyEnabled;
    /**
     * Stays 11 until importPublic (2 when the stored value is absent) or initializeNew (5 on the
     * regular grade) sets it.
     */
    public int protocolVersion;
    public boolean restored;
    public int localId;
    /** Set when a scan sees one of this network's gateways. */
    public boolean hasGateway;
    /**
     * Set on a demo network shown as a preview whose room photos are stored files, as on any
     * other network; a plain demo network draws its rooms from the built-in demo pictures.
     */
    public boolean preview;
    /** Compared with 10 before a unit is made the network's bluetooth gateway; nothing sets this yet. */
    public int count;
    /** Holds back the configuration sync while set; nothing sets this yet. */
    public boolean paused;
    /** Hides the edit buttons of the unit pages while set; nothing sets this yet. */
    public boolean locked;
    /** A shared network's list row shows one fixed text; nothing sets this yet. */
    public boolean shared;
    /** Hex bytes written to page 25 of an NFC tag of a long-range network; nothing sets this yet. */
    public String tagSettings;
    /** Nothing sets the capabilities yet; the options and roles follow the network's mode. */
    public final NetworkFlag capabilities = new NetworkFlag();
    public final NetworkFlag options = new NetworkFlag(this);
    public final NetworkFlag roles = new NetworkFlag(this);
    /** Pending changes; the emergency one is cleared by the control action edit page. */
    public final NetworkChanges changes = new NetworkChanges();

    /**
     * Starts a network as loading, private, regular grade and denied, with syncState 1 (no sync)
     * and empty lists; importLocal, importPublic or initializeNew then fill it.
     */
    public Network2(Domain domain, int placeId) {
        super(domain.dispatcher);
        // The same Denied value seeds lastSyncRole, which stays out of the export until a sync
        // role is set.
        KeyRole denied = role = KeyRole.RoleDenied;
        status = NetworkStatus.NetworkStatusLoading;
        mode = NetworkMode.NetworkMode1M;
        grade = FirmwareGrade.FirmwareGradeRegular;
        syncState = 1;
        lastSyncRole = denied;
        type = NetworkType.NetworkTypePrivate;
        queuedItems = new ArrayList<>();
        lastEmail = "";
        this.domain = domain;
        this.placeId = placeId;
        units = new ArrayList<>();
        grid = new Cell(this, CellType.CellTypeRoot);
        photos = new ArrayList<>();
        scenes = new ArrayList<>();
        images = new ArrayList<>();
        events = new ArrayList<>();
        circadianProfiles = new ArrayList<>();
        syncBlocks = new ArrayList<>();
        presenter = new veldenia.ambi.pages.ValueAdapter(this);
        generation = 0;
        longitude = 0.0;
        latitude = 0.0;
        timeZone = null;
        controller = new CompositeController(this);
        nextEventId = 0;
        nextSceneId = 0;
        nextUnitId = 0;
        nextControlId = 0;
        nextGroupId = 0;
        nextProfileId = 0;
        nearbyEnabled = false;
        protocolVersion = 11;
        restored = false;
    }

    /**
     * Sets or clears flag in flags: withFlag(0b0101, 0b0010, true) is 0b0111, and withFlag(0b0101,
     * 0b0100, false) is 0b0001.
     */
    public static int withFlag(int flags, int flag, boolean enabled) {
        return enabled ? flags | flag : flags & ~flag;
    }

    /**
     * The message always goes to the device log, and with a network also to its controller's
     * console through setLogHandler.
     */
    public static void logNetworkMessage(Network2 network, String message) {
        DeviceLog.debug(message);
        if (network != null) {
            network.setLogHandler(message);
        }
    }

    /**
     * Walks the cell tree depth first: cell types with ordinal 0 and 2 recurse into their
     * children, a cell of ordinal 1 is removed without notification when it has no unit, and other
     * types are left alone.
     */
    public static void pruneCells(Cell cell) {
        if (cell == null) {
            return;
        }
        int ordinal = cell.cellType.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                if (cell.unit == null) {
                    cell.removeFromParent(false);
                }
                return;
            }
            if (ordinal != 2) {
                return;
            }
        }
        // Iterates a copy of the children because the recursive call can remove a child from this
        // cell.
        for (Cell child : (ArrayList<Cell>) cell.copyChildren()) {
            pruneCells(child);
        }
    }

    /**
     * Overwrites a key in place for the diagnostic export: a present value becomes "******" and an
     * absent one "<nil>", so the output shows whether a secret existed without its content.
     */
    public static void maskValue(String key, JSONObject object) throws JSONException {
        if (object.optString(key, null) != null) {
            object.put(key, "******");
        } else {
            object.put(key, "<nil>");
        }
    }

    /**
     * nextInt(35) gives 0..34. Values 0..9 return nextInt + 2 and the rest nextInt + 4, so the
     * result lies in 2..11 or 14..38 and is never 12 or 13: 9 gives 11, while 10 would give 12 and
     * so returns 14.
     */
    public static int randomChannel(Random random) {
        int nextInt = random.nextInt(35);
        int channel = nextInt + 2;
        return channel >= 12 ? nextInt + 4 : channel;
    }

    /**
     * Replaces the profiles with one per array element, in array order; a null array leaves the
     * list empty, and an element that is not an object still adds a profile with default fields.
     */
    public final void importCircadianProfiles(JSONArray array) {
        synchronized (circadianProfiles) {
            circadianProfiles.clear();
        }
        if (array != null) {
            int length = array.length();
            if (length > 0) {
                int index = 0;
                while (index < length) {
                    CircadianProfile profile = new CircadianProfile(this);
                    JSONObject object = array.optJSONObject(index);
                    if (object != null) {
                        profile.id = object.optInt("id");
                        profile.rev = object.optInt("revision");
                        profile.name = object.optString("name", null);
                        profile.graph = ControlPointGraph.fromJson(object.optJSONObject("graph"));
                        profile.rebuildGraph();
                    }
                    // Each add takes the monitor on its own, so getCircadianProfiles can see a
                    // partly filled list while the import runs.
                    synchronized (circadianProfiles) {
                        circadianProfiles.add(profile);
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Returns a copy taken under the scenes monitor, so the caller can iterate while scenes are
     * added or removed.
     */
    public final ArrayList<Scene> getScenes() {
        synchronized (scenes) {
            return new ArrayList<>(scenes);
        }
    }

    /**
     * Reads the file form: everything importPublic reads, then the fields only exportLocal writes.
     * A status that is missing (-1) or beyond NetworkStatus.ALL_STATUSES becomes null.
     */
    public final void importLocal(JSONObject object) {
        importPublic(object);
        changed = object.optBoolean("changed");
        lastSyncTime = object.optLong("lastSyncTime");
        lastUpdateNotify = object.optLong("lastUpdateNotify");
        int statusValue = object.optInt("status", -1);
        NetworkStatus networkStatus;
        if (statusValue >= 0) {
            NetworkStatus[] values = NetworkStatus.ALL_STATUSES;
            if (statusValue < values.length) {
                networkStatus = values[statusValue];
            } else {
                networkStatus = null;
            }
        } else {
            networkStatus = null;
        }
        status = networkStatus;
        sequence = object.optInt("sequence");
        // Without a stored role, the manager flag picks the default ordinal: 3 when set, 1
        // otherwise.
        int defaultRole;
        if (object.optBoolean("manager")) {
            defaultRole = 3;
        } else {
            defaultRole = 1;
        }
        role = KeyRole.fromOrdinal(object.optInt("role", defaultRole));
        loginPassword = object.optString("loginPassword", null);
        session = object.optString("session", null);
        keyId = object.optInt("keyID");
    }

    /**
     * A fresh default object is returned when none is stored, and it is not kept, so changes to it
     * need setSecurityOptions to take effect.
     */
    public final ControllerSettings securityOptionsOrDefault() {
        ControllerSettings options = security;
        if (options != null) {
            return options;
        }
        return new ControllerSettings();
    }

    @Override
    public final Bitmap getIcon() {
        // Decodes the bundled drawable resource on every call; nothing is cached.
        return BitmapFactory.decodeResource(domain.casa.getResources(), 2131231060);
    }

    /**
     * Sets identity, name, type and grade from a JSON object. A missing grade reads as 0, one out
     * of range falls back to regular, and scheduleExport only moves the export due time without
     * marking the network changed.
     */
    public final void applyCommonFields(JSONObject object, boolean scheduleExport) {
        id = object.optString("id", null);
        uuid = object.optString("uuid", null);
        hueMac = object.optString("hueMAC", null);
        name = object.optString("name", null);
        type = NetworkType.fromIndex(object.optInt("type", -1));
        int gradeValue = object.optInt("grade");
        FirmwareGrade firmwareGrade;
        if (gradeValue >= 0) {
            FirmwareGrade[] values = FirmwareGrade.ALL;
            if (gradeValue < values.length) {
                firmwareGrade = values[gradeValue];
            } else {
                firmwareGrade = FirmwareGrade.FirmwareGradeRegular;
            }
        } else {
            firmwareGrade = FirmwareGrade.FirmwareGradeRegular;
        }
        grade = firmwareGrade;
        if (scheduleExport) {
            schedule();
        }
    }

    /**
     * Replaces the events; every element adds a Controller, and one that is null or an empty
     * object keeps its defaults.
     */
    public final void importEvents(JSONArray array) {
        synchronized (events) {
            events.clear();
        }
        if (array != null) {
            int length = array.length();
            if (length > 0) {
                int index = 0;
                while (index < length) {
                    Controller event = new Controller(this);
                    JSONObject object = array.optJSONObject(index);
                    if (object != null && object.length() != 0) {
                        event.enabled = object.optBoolean("enabled", true);
                        event.autoResume = object.optBoolean("overridePresence", false);
                        event.index = object.optInt("id");
                        event.siteId = object.optInt("siteid");
                        // A stored revision of 0 reads as 1, the revision every saved event
                        // carries.
                        if ((event.revision = object.optInt("revision")) == 0) {
                            event.revision = 1;
                        }
                        event.primaryLevel = DateTimeSchedule.fromJson(event.owner.domain.casa, object.optJSONObject("startTime"));
                        event.secondaryLevel = DateTimeSchedule.fromJson(event.owner.domain.casa, object.optJSONObject("endTime"));
                        // A type outside EventType.ALL leaves eventType null, and exportEvents
                        // then writes no type.
                        int typeValue = object.optInt("type", 0);
                        EventType eventType;
                        if (typeValue >= 0) {
                            EventType[] values = EventType.ALL;
                            if (typeValue < values.length) {
                                eventType = values[typeValue];
                            } else {
                                eventType = null;
                            }
                        } else {
                            eventType = null;
                        }
                        event.eventType = eventType;
                        event.offset = object.optInt("duration");
                        event.curve = object.optInt("fadeTime");
                        synchronized (event.entries) {
                            event.entries.clear();
                        }
                        // The targets array wins; only without it is the older scenes id list
                        // read, and ids there with no scene are dropped. An empty targets array
                        // adds nothing and the scenes list is not read.
                        JSONArray targets = object.optJSONArray("targets");
                        if (targets != null) {
                            if (targets.length() > 0) {
                                ArrayList list = event.getEntries();
                                SceneRef.loadScenes(event.owner.domain.casa, list, targets, null, null);
                                event.setEntries(list);
                                // Each loaded reference is tied to its scene by id, and ids of 0
                                // or below leave scene unset; importPublic loads scenes before
                                // events so these lookups can succeed.
                                for (SceneRef ref : (ArrayList<SceneRef>) event.getEntries()) {
                                    Network2 network = event.owner;
                                    int sceneId = ref.sceneId;
                                    if (sceneId > 0) {
                                        ref.scene = network.findScene(sceneId);
                                    }
                                }
                            }
                        } else {
                            JSONArray sceneIds = object.optJSONArray("scenes");
                            if (sceneIds != null) {
                                int sceneCount = sceneIds.length();
                                if (sceneCount > 0) {
                                    for (int i = 0; i < sceneCount; i++) {
                                        Scene scene = event.owner.findScene(sceneIds.optInt(i));
                                        if (scene != null) {
                                            Casa activity = event.owner.domain.casa;
                                            synchronized (event.entries) {
                                                event.entries.add(new SceneRef(activity, scene));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Stored parameters are merged into the event's settings, not put in place
                        // of them.
                        event.settings = UiUtils.mergeJson(event.settings, object.optJSONObject("parameters"));
                    }
                    synchronized (events) {
                        events.add(event);
                        index++;
                    }
                }
            }
        }
    }

    /**
     * A parameter the units hold (sensorsDeadTime...) was changed with setParameter. They travel
     * in the general settings entries, whose revision is the network settings' count, so the count
     * is bumped and the next sync sends them again. kind names the entry group, for the log.
     */
    public final void markParameterChanged(int kind, String key) {
        DeviceLog.info(this + " parameter " + key + " changed, entries " + kind);
        getSettings().increment();
    }

    /**
     * Creates the parameters object on first use; the value goes in through UiUtils.putValue, and
     * nothing is marked changed here.
     */
    public final void setParameter(Object value, String key) {
        if (parameters == null) {
            parameters = new JSONObject();
        }
        UiUtils.putValue(parameters, key, value);
    }

    /**
     * Reads the flat [id, name, id, name, ...] list that exportLocal writes, appending entries
     * without clearing images. An odd length loses its last element: 5 elements give 4, so two
     * entries.
     */
    public final void importImages(JSONArray array) {
        if (array != null && array.length() >= 2) {
            int count = array.length() & ~1;
            int index = 0;
            while (index < count) {
                int nameIndex = index + 1;
                int imageId = array.optInt(index);
                index += 2;
                String imageName = array.optString(nameIndex);
                RoomPhoto entry = new RoomPhoto(imageId, imageName, this);
                synchronized (images) {
                    images.add(entry);
                }
            }
        }
    }

    /**
     * Replaces the events with the given list under one lock, then marks the network changed.
     */
    public final void setEvents(ArrayList list) {
        synchronized (events) {
            events.clear();
            if (!list.isEmpty()) {
                events.addAll(list);
            }
        }
        notifyChanged();
    }

    /**
     * Replaces the photos; each element adds a Photo, even one that is not an object.
     */
    public final void importPhotos(JSONArray array) {
        synchronized (photos) {
            photos.clear();
        }
        if (array != null) {
            int length = array.length();
            int index = 0;
            while (index < length) {
                Photo photo = new Photo(this);
                JSONObject object = array.optJSONObject(index);
                if (object != null) {
                    String imageName = object.optString("image", null);
                    // A demo network's image names are numbers, so its entry is built from the
                    // parsed number; other networks share RoomPhoto entries through
                    // findOrCreateImage, which only creates entries for names of 8 or more
                    // characters.
                    photo.key = isDemo() ? new RoomPhoto(Integer.parseInt(imageName), imageName, this) : findOrCreateImage(imageName);
                    photo.index = object.optInt("position");
                    // The photo height defaults to 0.3 when absent.
                    photo.scale = (float) object.optDouble("height", 0.3);
                    photo.label = object.optString("name", photo.label);
                    // Demo labels are translated: a preferred UI language such as "de-AT" becomes
                    // Locale("de", "AT"), without one the device locale is used, and the label is
                    // read from photos, then the image name, then the language code in a bundled
                    // JSON resource, keeping the stored name when any level is missing.
                    if (isDemo()) {
                        String languageTag = domain.preferredUiLanguage;
                        Locale locale;
                        if (languageTag != null) {
                            String[] tagParts = languageTag.split("-");
                            if (tagParts.length > 0) {
                                languageTag = tagParts[0];
                            }
                            String country = tagParts.length > 1 ? tagParts[1] : "";
                            locale = new Locale(languageTag, country);
                        } else {
                            locale = Locale.getDefault();
                        }
                        String language = locale.getLanguage();
                        JSONObject names = FixtureCache.readRawJson(2131755028, domain.casa);
                        if (names != null && !TextUtils.isEmpty(language)) {
                            try {
                                photo.label = names.getJSONObject("photos").getJSONObject(imageName).optString(language, photo.label);
                            } catch (JSONException e) {}
                        }
                    }
                    // Controls are built in a copy and swapped in under the controls lock, so
                    // readers taking that lock see either the old or the new list.
                    JSONArray controls = object.optJSONArray("controls");
                    if (controls != null) {
                        ArrayList list = photo.copyControls();
                        int controlCount = controls.length();
                        for (int i = 0; i < controlCount; i++) {
                            Network2 network;
                            Subscription control = new Subscription(network = photo.network);
                            control.owner = photo;
                            JSONObject controlObject = controls.optJSONObject(i);
                            if (controlObject != null) {
                                // A unit id with no unit leaves target null.
                                control.target = network.findUnit(controlObject.optInt("unit"));
                                float x = (float) controlObject.optDouble("x", 0.4);
                                float y = (float) controlObject.optDouble("y", 0.4);
                                float width = (float) controlObject.optDouble("width", 0.2);
                                float height = (float) controlObject.optDouble("height", 0.2);
                                // Stored values are origin and size while RectF takes edges: x
                                // 0.1, y 0.2, width 0.3 and height 0.1 give left 0.1, top 0.2,
                                // right 0.4, bottom 0.3. Missing values default to 0.4 for the
                                // origin and 0.2 for the size.
                                control.bounds = new RectF(x, y, width + x, height + y);
                            }
                            list.add(control);
                        }
                        synchronized (photo.controls) {
                            photo.controls.clear();
                            photo.controls.addAll(list);
                        }
                    }
                }
                synchronized (photos) {
                    photos.add(photo);
                    index++;
                }
            }
        }
    }

    /**
     * Only a real change marks the network changed and updates the gateway marker.
     */
    public final void setGatewayToken(String token) {
        if (!Objects.equals(gatewayToken, token)) {
            gatewayToken = token;
            notifyChanged();
            domain.casa.updateGatewayMarker();
        }
    }

    /**
     * Loads the shared form written by exportPublicFields, and a null object is ignored. Order
     * matters here: units come before the grid fallback, photos (whose controls look units up) and
     * events (which look scenes up) come after units and scenes, and the settings beacon's scene
     * is resolved after importScenes.
     */
    public final void importPublic(JSONObject object) {
        if (object != null) {
            id = object.optString("id", null);
            uuid = object.optString("uuid", null);
            // The gateway fields change only when the object has a gateway entry; a values entry
            // that is not an object becomes an empty one.
            JSONObject gateway = object.optJSONObject("gateway");
            if (gateway != null) {
                gatewayToken = gateway.optString("token");
                gatewayName = gateway.optString("name");
                gatewayNotify = gateway.optBoolean("notify");
                gatewayOptions = gateway.optInt("options");
                Object values = gateway.opt("values");
                gatewayValues = values instanceof JSONObject ? (JSONObject) values : new JSONObject();
                domain.casa.updateGatewayMarker();
            }
            // Mode defaults to 1; a value that is negative or beyond NetworkMode.ALL_MODES maps to
            // NetworkModeUnused, with the raw value kept in its code.
            int modeValue = object.optInt("mode", 1);
            NetworkMode networkMode;
            if (modeValue >= 0) {
                NetworkMode[] values = NetworkMode.ALL_MODES;
                if (modeValue < values.length) {
                    networkMode = values[modeValue];
                } else {
                    networkMode = NetworkMode.NetworkModeUnused;
                    networkMode.code = modeValue;
                }
            } else {
                networkMode = NetworkMode.NetworkModeUnused;
                networkMode.code = modeValue;
            }
            mode = networkMode;
            // A grade that is negative or beyond FirmwareGrade.ALL falls back to regular.
            int gradeValue = object.optInt("grade", 0);
            FirmwareGrade firmwareGrade;
            if (gradeValue >= 0) {
                FirmwareGrade[] values = FirmwareGrade.ALL;
                if (gradeValue < values.length) {
                    firmwareGrade = values[gradeValue];
                } else {
                    firmwareGrade = FirmwareGrade.FirmwareGradeRegular;
                }
            } else {
                firmwareGrade = FirmwareGrade.FirmwareGradeRegular;
            }
            grade = firmwareGrade;
            channels = (short) object.optInt("channels");
            revision = object.optInt("revision");
            // A stored generation of 0 reads as 1.
            if ((generation = object.optInt("generation")) == 0) {
                generation = 1;
            }
            visitorKey = UiUtils.fromHex(object.optString("visitorKey", null));
            managerKey = UiUtils.fromHex(object.optString("managerKey", null));
            // Only the change from Open to Protected sets recreatePending; any other change, or
            // the same type again, leaves the flag as it was.
            NetworkType previousType = type;
            NetworkType newType = type = NetworkType.fromIndex(object.optInt("type", -1));
            if (previousType == NetworkType.NetworkTypeOpen && newType == NetworkType.NetworkTypeProtected) {
                recreatePending = true;
            }
            // The counters are cut to 0..255 with & 0xff, so a stored 300 reads as 44 and -1 as
            // 255.
            synchronized (this.idLock) {
                nextSceneId = object.optInt("nextSceneID") & 0xff;
                nextUnitId = object.optInt("nextUnitID") & 0xff;
                nextEventId = object.optInt("nextEventID") & 0xff;
                nextControlId = object.optInt("nextControlID") & 0xff;
                nextGroupId = object.optInt("nextGroupID") & 0xff;
            }
            // Stored data without protocolVersion reads as 2.
            protocolVersion = object.optInt("protocolVersion", 2);
            name = object.optString("name", null);
            RoomPhoto networkImage = findOrCreateImage(object.optString("image", null));
            image = networkImage;
            if (networkImage != null) {
                networkImage.place = this;
            }
            // Passwords missing from the object keep their current values, while email and the
            // other strings here become null.
            guestPassword = object.optString("guestPassword", guestPassword);
            managerPassword = object.optString("managerPassword", managerPassword);
            email = object.optString("email", null);
            hueMac = object.optString("hueMAC", null);
            hueUsername = object.optString("hueUsername", null);
            // Stored positions of the all-units and nearby cells; -1 makes updateAllUnitsCell and
            // updateNearbyCell use their default indexes 1000 and 1001.
            int allUnitPosition = object.optInt("allUnitPosition", -1);
            int nearUnitPosition = object.optInt("nearUnitPosition", -1);
            String timeZoneId = object.optString("timeZone", null);
            // TimeZone.getTimeZone gives GMT for an id it does not know.
            timeZone = timeZoneId != null ? TimeZone.getTimeZone(timeZoneId) : null;
            longitude = object.optDouble("longitude", 0.0);
            latitude = object.optDouble("latitude", 0.0);
            JSONArray unitArray = object.optJSONArray("units");
            // The units are replaced; each element is imported into a new Unit before it joins the
            // list.
            synchronized (units) {
                units.clear();
            }
            if (unitArray != null) {
                int length = unitArray.length();
                int index = 0;
                while (index < length) {
                    Unit unit = new Unit(this);
                    unit.importJson(unitArray.optJSONObject(index));
                    synchronized (units) {
                        units.add(unit);
                        index++;
                    }
                }
            }
            // For one vendor the nearby cell stays off whatever is stored; otherwise the flag
            // defaults to on.
            if (domain.matchesVendor(Vendor.OktaLite)) {
                nearbyEnabled = false;
            } else {
                nearbyEnabled = object.optBoolean("nearbyEnabled", true);
            }
            allowPrototypes = object.optBoolean("allowPrototypes");
            lastSyncRole = KeyRole.fromOrdinal(object.optInt("lastSyncRole"));
            // A stored grid counts only when it parses into a root cell with children; otherwise
            // every existing child is dropped and the grid is rebuilt flat from the units whose
            // mode is a DALI device, each at its stored position.
            JSONObject gridObject = object.optJSONObject("grid");
            Cell root = this.grid;
            boolean gridLoaded;
            if (gridObject != null) {
                root.fromJson(gridObject);
                gridLoaded = true;
            } else {
                gridLoaded = false;
            }
            if (gridLoaded && (root.cellType != CellType.CellTypeRoot || root.childCount() == 0)) {
                gridLoaded = false;
            }
            if (!gridLoaded) {
                for (Cell cell : (ArrayList<Cell>) this.grid.copyChildren()) {
                    cell.removeFromParent(false);
                }
                for (Unit unit : (ArrayList<Unit>) getUnits()) {
                    if (unit.mode.isDaliDevice()) {
                        Cell cell = new Cell(unit);
                        cell.setIndex(unit.position, false);
                        this.grid.addChild(cell, false);
                    }
                }
            }
            // The all-units and nearby cells are added or dropped once the unit list is final,
            // without notifications.
            updateAllUnitsCell(allUnitPosition, false);
            updateNearbyCell(nearUnitPosition, false);
            importPhotos(object.optJSONArray("photos"));
            importScenes(object.optJSONArray("scenes"));
            importEvents(object.optJSONArray("events"));
            importCircadianProfiles(object.optJSONArray("circadianProfiles"));
            // Settings are rebuilt from scratch when present; without them settings becomes null,
            // and getSettings later creates a fresh one.
            JSONObject settingsObject = object.optJSONObject("settings");
            NetworkSettings networkSettings;
            if (settingsObject != null) {
                networkSettings = new NetworkSettings(5, this);
                // revision defaults to 1 and becomes the settings count that markParameterChanged
                // increments.
                networkSettings.count = settingsObject.optInt("revision", 1);
                networkSettings.data = Beacon.fromJson(settingsObject.optJSONObject("beacon"));
                JSONObject controlObject = settingsObject.optJSONObject("control");
                ManualControl control;
                if (controlObject == null) {
                    control = null;
                } else {
                    control = new ManualControl();
                    control.useLastLevels = controlObject.optBoolean("useLastLevels", control.useLastLevels);
                    control.startupDuration = controlObject.optInt("startupDuration", control.startupDuration);
                    control.tapDuration = controlObject.optInt("tapDuration", control.tapDuration);
                    control.dimDuration = controlObject.optInt("dimDuration", control.dimDuration);
                    // A stored default behaviour is read as TimeoutAlways.
                    if ((control.behaviour = ManualControlBehaviour.fromIndex(controlObject.optInt("behaviour"))) == ManualControlBehaviour.ManualControlBehaviourDefault) {
                        control.behaviour = ManualControlBehaviour.ManualControlBehaviourTimeoutAlways;
                    }
                    control.enabled = controlObject.optBoolean("enabled", control.enabled);
                    control.activateTimersAfterStartup = controlObject.optBoolean("activateTimersAfterStartup", control.activateTimersAfterStartup);
                    control.fadeout = controlObject.optInt("fadeout", control.fadeout);
                    JSONArray weekdays = controlObject.optJSONArray("weekdays");
                    // Weekday entries are used only when there are at least 7; element i is copied
                    // into the schedule at index i, and elements beyond the schedule's length are
                    // ignored.
                    if (weekdays != null && weekdays.length() >= 7) {
                        int dayIndex = 0;
                        for (TimeSchedule day : (ArrayList<TimeSchedule>) control.weekdays) {
                            if (dayIndex < weekdays.length()) {
                                int nextIndex = dayIndex + 1;
                                JSONObject dayObject = weekdays.optJSONObject(dayIndex);
                                if (dayObject != null) {
                                    // The weekday is found by its bitmask, and a value matching no
                                    // weekday becomes Sunday.
                                    int weekdayValue = dayObject.optInt("weekday");
                                    TimeWeekday[] allDays = TimeWeekday.values();
                                    int dayCount = allDays.length;
                                    int i = 0;
                                    TimeWeekday weekday;
                                    while (true) {
                                        if (i >= dayCount) {
                                            weekday = TimeWeekday.TimeWeekdaySun;
                                            break;
                                        }
                                        weekday = allDays[i];
                                        if (weekday.bitmask == weekdayValue) {
                                            break;
                                        }
                                        i++;
                                    }
                                    day.weekday = weekday;
                                    day.dayStart = dayObject.optInt("dayStart");
                                    day.dayEnd = dayObject.optInt("dayEnd");
                                    day.dayTimeout = dayObject.optInt("dayTimeout");
                                    day.nightTimeout = dayObject.optInt("nightTimeout");
                                }
                                dayIndex = nextIndex;
                            }
                        }
                    }
                }
                networkSettings.extra = control;
                // The beacon's scene is looked up by id now that the scenes are loaded; ids of 0
                // or below leave it unset.
                Beacon beacon = (Beacon) networkSettings.data;
                if (beacon != null) {
                    int sceneId = beacon.sceneId;
                    if (sceneId > 0) {
                        beacon.scene = findScene(sceneId);
                    }
                }
            } else {
                networkSettings = null;
            }
            settings = networkSettings;
            // Only a grid read from JSON is pruned of unit cells whose unit is gone, since a
            // rebuilt grid has a unit in every cell; normalize(0) runs in both cases.
            if (gridLoaded) {
                pruneCells(this.grid);
            }
            this.grid.normalize(0);
            // The site id may be stored under site or under siteid, and an empty string reads as
            // no site.
            if ((siteId = object.optString("site", null)) == null) {
                siteId = object.optString("siteid", null);
            }
            String storedSiteId = siteId;
            if (storedSiteId != null && storedSiteId.isEmpty()) {
                siteId = null;
            }
            // The key store is read into the existing store when there is one; a pending key store
            // is read into a new object.
            JSONObject keyStoreObject = object.optJSONObject("keyStore");
            if (keyStoreObject != null) {
                keyStoreOrCreate().fromJson(keyStoreObject);
            }
            JSONObject pendingKeyStoreObject = object.optJSONObject("keyStorePending");
            if (pendingKeyStoreObject != null) {
                (pendingKeyStore = new KeyStore(this)).fromJson(pendingKeyStoreObject);
            }
            // Security options are replaced whole; without the entry they become null and
            // securityOptionsOrDefault hands out defaults.
            JSONObject securityObject = object.optJSONObject("securityOptions");
            ControllerSettings options;
            if (securityObject == null) {
                options = null;
            } else {
                options = new ControllerSettings();
                options.revision = securityObject.optInt("revision");
                options.payloadSize = securityObject.optInt("payloadSize");
                options.saturation = (float) securityObject.optDouble("saturation");
                options.allowUnpair = securityObject.optBoolean("allowUnpair");
                options.allowFlickUnpair = securityObject.optBoolean("allowFlickUnpair");
                options.allowAdminUnpair = securityObject.optBoolean("allowAdminUnpair");
                options.allowUpdates = securityObject.optBoolean("allowUpdates");
                options.alwaysVisible = securityObject.optBoolean("alwaysVisible");
                options.visibilityTime = securityObject.optInt("visibilityTime");
                int txPower = securityObject.optInt("radioTxPower");
                // A radio power index outside RadioTxPower falls back to its default.
                options.radioTxPower = txPower >= 0 && txPower < RadioTxPower.values().length ? RadioTxPower.ALL[txPower] : RadioTxPower.RadioTxPowerDefault;
                options.firmwareRestrictions = securityObject.optInt("firmwareRestrictions");
            }
            security = options;
            // References are resolved last, once every list is loaded: the site first, then each
            // unit's references and each scene's onChanged.
            resolveSite();
            for (Unit unit : (ArrayList<Unit>) getUnits()) {
                unit.resolveAllReferences();
            }
            for (Scene scene : (ArrayList<Scene>) getScenes()) {
                scene.onChanged();
            }
            externalBridgeUrl = object.optString("externalBridgeURL", null);
            externalBridgeEnabled = object.optBoolean("externalBridgeEnabled");
            gwT1 = object.optInt("gwT1");
            gwT2 = object.optInt("gwT2");
            // Stored parameters are merged into the current object rather than replacing it.
            parameters = UiUtils.mergeJson(parameters, object.optJSONObject("parameters"));
        }
    }

    /**
     * The name and token are logged on every call, changed or not.
     */
    public final void setGatewayName(String deviceName) {
        if (!Objects.equals(gatewayName, deviceName)) {
            gatewayName = deviceName;
            notifyChanged();
        }
        ErrorLog.appendAndLog(new StringBuilder(" deviceName=").append(gatewayName).append(" token="), gatewayToken);
    }

    /**
     * Replaces the scenes and stops after 255 elements. A type whose ordinal is 1 builds an
     * AnimationScene, 2 a ConditionalScene, and any other ordinal, or a stored value out of range,
     * a RegularScene.
     */
    public final void importScenes(JSONArray array) {
        synchronized (scenes) {
            scenes.clear();
        }
        if (array != null) {
            int length = array.length();
            int index = 0;
            while (index < length) {
                if (index >= 255) {
                    return;
                }
                synchronized (scenes) {
                    ArrayList list = scenes;
                    Domain domain = this.domain;
                    JSONObject object = array.optJSONObject(index);
                    int typeValue = object.optInt("type", -1);
                    SceneType sceneType;
                    if (typeValue >= 0) {
                        SceneType[] values = SceneType.ALL;
                        if (typeValue < values.length) {
                            sceneType = values[typeValue];
                        } else {
                            sceneType = SceneType.SceneTypeRegular;
                        }
                    } else {
                        sceneType = SceneType.SceneTypeRegular;
                    }
                    int ordinal = sceneType.ordinal();
                    Scene scene;
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            scene = new RegularScene(this, domain);
                        } else {
                            scene = new ConditionalScene(this, domain);
                        }
                    } else {
                        scene = new AnimationScene(this, domain);
                    }
                    // fromJson runs under the scenes monitor, so the scene joins the list only
                    // after it has read its fields.
                    scene.fromJson(object);
                    list.add(scene);
                    index++;
                }
            }
        }
    }

    /**
     * A real change marks the network changed and sends event 29 with the network.
     */
    public final void setName(String name) {
        String previousName = this.name;
        if (!Objects.equals(name, previousName)) {
            this.name = name;
            notifyChanged();
            dispatchToListeners(29, this);
        }
    }

    @Override
    public final void schedule() {
        // Each call pushes the due time to 3000 ms from now, so a run of calls keeps moving it;
        // onExport resets it to 0.
        exportDueTime = System.currentTimeMillis() + 3000L;
    }

    /**
     * Moves to generation + 1 through resetIds, which restarts every id counter and sets all
     * revisions to 1.
     */
    public final void bumpGeneration() {
        resetIds(generation + 1);
    }

    /**
     * An equal object is ignored. A new one has its revision raised by one, and once that reaches
     * 2000 the network moves to a new generation; storing null marks nothing changed.
     */
    public final void setSecurityOptions(ControllerSettings options) {
        if (!Objects.equals(security, options)) {
            security = options;
            if (options != null) {
                if (++options.revision >= 2000) {
                    bumpGeneration();
                }
                notifyChanged();
            }
        }
    }

    @Override
    public final void onFlush() {
        // Flushing the throttled update is an export with no listener.
        onExport(null);
    }

    public final boolean isLongRange() {
        NetworkMode networkMode = mode;
        return networkMode == NetworkMode.NetworkModeLR125K || networkMode == NetworkMode.NetworkModeLR500K;
    }

    /**
     * The session is logged masked; a change only schedules an export and does not mark the
     * network changed, so it starts no sync by itself.
     */
    public final void setSession(String newSession) {
        if (!Objects.equals(newSession, session)) {
            DeviceLog.debug(this + " setSession " + (newSession != null ? "*****" : null));
            session = newSession;
            schedule();
        }
    }

    /**
     * Reads the isPro flag from parameters, false when absent; onExport clears it before a sync.
     */
    public final boolean isPro() {
        Boolean defaultValue = Boolean.FALSE;
        return (Boolean) UiUtils.getParameter(parameters, "isPro", defaultValue, Boolean.class);
    }

    /**
     * With update, the scenes and events copied from the old site (siteSceneId or siteId above 0)
     * are removed and the new site's ones added, skipping scenes whose site id is already present.
     * Without update only site and siteId change and an export is scheduled. Setting the current
     * site does nothing.
     */
    public final void setSite(SiteGroup newSite, boolean update) {
        if (this.site != newSite) {
            DeviceLog.debug(this + " setSite " + newSite + " update=" + update);
            List siteEvents = null;
            List siteScenes;
            // The site-owned lists are taken before site changes, since they hold what came from
            // the old site.
            if (update) {
                siteScenes = getSiteScenes();
            } else {
                siteScenes = null;
            }
            if (update) {
                siteEvents = getSiteEvents();
            }
            this.site = newSite;
            // A cleared site is stored as "", which resolveSite treats like no id.
            siteId = newSite != null ? newSite.siteId : "";
            if (update) {
                for (Scene scene : (List<Scene>) siteScenes) {
                    removeScene(scene, false);
                }
                for (Controller event : (List<Controller>) siteEvents) {
                    removeEvent(event, false);
                }
                // The two lists are reused for the new site's items; with no new site they only
                // served for the removal above.
                if (this.site != null) {
                    siteScenes.clear();
                    siteEvents.clear();
                    siteScenes.addAll(this.site.copyScenes());
                    siteEvents.addAll(this.site.collectUnits());
                    for (Scene scene : (List<Scene>) siteScenes) {
                        int sceneSiteId = scene.siteSceneId;
                        if (findSceneBySiteId(sceneSiteId) == null) {
                            // addScene gets the site scene's parent and a fresh local id; the site
                            // scene id links the copy back, and no notification is sent per scene.
                            addScene(scene.getParent(), sceneSiteId, false);
                        }
                    }
                    for (Controller event : (List<Controller>) siteEvents) {
                        event.onAttached(this);
                    }
                }
                notifyChanged();
            } else {
                schedule();
            }
        }
    }

    /**
     * Resumes the controller once; further calls while connected do nothing until disconnect.
     */
    public final void connect() {
        if (connected) {
            return;
        }
        connected = true;
        controller.onResume();
    }

    /**
     * Asks the network's controllers to bring their state up to date again, for example when the
     * app comes back to the foreground; gateways then send the time again.
     */
    public final void refresh() {
        controller.onStart();
    }

    public final KeyStore keyStoreOrCreate() {
        if (keyStore == null) {
            keyStore = new KeyStore(this);
        }
        return keyStore;
    }

    /**
     * A change sends event 29 and schedules an export; a status change does not mark the network
     * changed, so it starts no sync by itself.
     */
    public final void setStatus(NetworkStatus newStatus) {
        if (newStatus != status) {
            status = newStatus;
            dispatchToListeners(29, this);
            schedule();
        }
    }

    /**
     * Gives the event the first free id after nextEventId, trying up to 255 values and wrapping
     * past 255 to 1 through bumpGeneration; if every id is in use the event gets 0. A null event
     * is ignored.
     */
    public final void addEvent(Controller event) {
        if (event != null) {
            // The events monitor is held around the id search, so another addEvent cannot take the
            // same id before this event is in the list; findEvent takes the same monitor again,
            // which Java allows.
            synchronized (events) {
                int eventId;
                synchronized (idLock) {
                    eventId = 0;
                    // With nextEventId 254 and event 255 taken, 255 is skipped, 256 wraps,
                    // bumpGeneration runs, and 1 is tried next.
                    for (int i = 0; i < 255; i++) {
                        if (++nextEventId > 255) {
                            bumpGeneration();
                            nextEventId = 1;
                        }
                        if (findEvent(nextEventId) == null) {
                            eventId = nextEventId;
                            break;
                        }
                    }
                }
                event.index = eventId;
                // A stored event has a revision; 0 marks one being made, or deleted, in the event page.
                if (event.revision == 0) {
                    event.revision = 1;
                }
                events.add(event);
            }
            notifyChanged();
        }
    }

    /**
     * Prints to the controller's console when both exist; without a console the message is
     * dropped.
     */
    public final void setLogHandler(String message) {
        CompositeController networkConnection = controller;
        Console console;
        if (networkConnection != null) {
            console = networkConnection.console;
        } else {
            console = null;
        }
        if (console != null) {
            console.print(message);
        }
    }

    /**
     * A Demo network keeps its type; any other real change marks the network changed and sends
     * event 29.
     */
    public final void setType(NetworkType newType) {
        NetworkType currentType = type;
        if (currentType != NetworkType.NetworkTypeDemo && currentType != newType) {
            type = newType;
            notifyChanged();
            dispatchToListeners(29, this);
        }
    }

    @Override
    public final void setLevel(float value) {
        // The value is converted with UiUtils.toLevel before it goes to the controller, with no
        // callback.
        float level = UiUtils.toLevel(value);
        controller.setLevel(level, null);
    }

    /**
     * A null or already listed entry is ignored, and only an added entry can schedule the export.
     */
    public final void addRoomPhoto(RoomPhoto entry, boolean scheduleExport) {
        boolean added;
        synchronized (images) {
            if (entry != null && !images.contains(entry)) {
                images.add(entry);
                added = true;
            } else {
                added = false;
            }
        }
        if (added && scheduleExport) {
            schedule();
        }
    }

    /**
     * Creates default settings on first use and keeps them.
     */
    public final NetworkSettings getSettings() {
        if (settings == null) {
            settings = new NetworkSettings(5, this);
        }
        return settings;
    }

    /**
     * A profile already listed is ignored; a new one gets the first free id after nextProfileId
     * under the same wrap and bumpGeneration rule as addEvent, or 0 if none is free, and is added
     * even then.
     */
    public final void addCircadianProfile(CircadianProfile profile) {
        boolean added;
        synchronized (circadianProfiles) {
            boolean contains = circadianProfiles.contains(profile);
            added = false;
            if (!contains) {
                int profileId = 0;
                synchronized (idLock) {
                    for (int i = 0; i < 255; i++) {
                        if (++nextProfileId > 255) {
                            bumpGeneration();
                            nextProfileId = 1;
                        }
                        if (findCircadianProfile(nextProfileId) == null) {
                            profileId = nextProfileId;
                            break;
                        }
                    }
                }
                profile.id = profileId;
                circadianProfiles.add(profile);
                added = true;
            }
        }
        if (added) {
            notifyChanged();
        }
    }

    /**
     * Keeps the all-units cell in step with the grid: it exists only while there is more than one
     * grid unit. A new cell takes position, or 1000 when position is negative; an existing one
     * stays where it is.
     */
    public final void updateAllUnitsCell(int position, boolean notify) {
        CellType cellType = CellType.CellTypeAllUnits;
        Cell root = this.grid;
        Cell cell = root.findByType(cellType, true);
        if (getGridUnitCount() > 1) {
            if (cell == null) {
                Cell newCell = new Cell(this, cellType);
                newCell.setIndex(position < 0 ? 1000 : position, notify);
                root.addChild(newCell, notify);
            }
        } else if (cell != null) {
            cell.removeFromParent(notify);
        }
    }

    /**
     * Short form for logs with name, uuid, and online as 1 or 0.
     */
    public final String describe() {
        String networkName = this.name;
        String networkUuid = uuid;
        int online = controller.isOnline() ? 1 : 0;
        return StringFormat.finish(new StringBuilder("Network(name=").append(networkName).append(", uuid=").append(networkUuid).append(", online="),
                online, ")");
    }

    /**
     * The limit of 255 scenes is checked first and reported as event 27 with no scene. A listed
     * scene is ignored; a new one gets the next free id as in addEvent, its siteSceneId, the last
     * position and revision 1, and with notify event 19 and a change mark follow.
     */
    public final void addScene(Scene scene, int sceneSiteId, boolean notify) {
        if (scenes.size() >= 255) {
            dispatchToListeners(27, null);
            return;
        }
        if (scene != null) {
            boolean contains;
            synchronized (scenes) {
                contains = scenes.contains(scene);
            }
            if (!contains) {
                int sceneId;
                synchronized (idLock) {
                    sceneId = 0;
                    for (int i = 0; i < 255; i++) {
                        if (++nextSceneId > 255) {
                            bumpGeneration();
                            nextSceneId = 1;
                        }
                        if (findScene(nextSceneId) == null) {
                            sceneId = nextSceneId;
                            break;
                        }
                    }
                }
                // The position is the list size before adding, so a scene added to 3 scenes gets
                // position 3.
                int size;
                synchronized (scenes) {
                    size = scenes.size();
                }
                scene.sceneId = sceneId;
                scene.siteSceneId = sceneSiteId;
                scene.position = size;
                scene.revision = 1;
                scene.network = this;
                scene.onDisplay();
                synchronized (scenes) {
                    scenes.add(scene);
                }
                if (notify) {
                    dispatchToListeners(19, scene);
                    notifyChanged();
                }
            }
        }
    }

    /**
     * Same rule as the all-units cell, but the nearby cell also needs nearbyEnabled and counts
     * only grid units with an address; its default index is 1001.
     */
    public final void updateNearbyCell(int position, boolean notify) {
        CellType cellType = CellType.CellTypeNearbyUnits;
        Cell root = this.grid;
        Cell cell = root.findByType(cellType, true);
        if (nearbyEnabled && getNearbyUnitCount() > 1) {
            if (cell == null) {
                Cell newCell = new Cell(this, cellType);
                newCell.setIndex(position < 0 ? 1001 : position, notify);
                root.addChild(newCell, notify);
            }
        } else if (cell != null) {
            cell.removeFromParent(notify);
        }
    }

    /**
     * Ids of 0 or below return null, since events with such a siteId are local.
     */
    public final Controller findEventBySiteId(int eventSiteId) {
        if (eventSiteId > 0) {
            for (Controller event : (ArrayList<Controller>) getEvents()) {
                if (event.siteId == eventSiteId) {
                    return event;
                }
            }
        }
        return null;
    }

    /**
     * Ignores null and any unit whose deviceId is already taken, then places it through
     * onUnitAdded without a group.
     */
    public final void addUnit(Unit unit) {
        if (unit == null) {
            return;
        }
        if (findUnit(unit.deviceId) != null) {
            return;
        }
        synchronized (units) {
            units.add(unit);
        }
        onUnitAdded(unit, null);
    }

    /**
     * Flags the Bluetooth configuration for a rebuild under its entries lock; without a Bluetooth
     * controller or configuration nothing happens.
     */
    public final void markMeshDirty() {
        BaseGateway session = controller.bluetoothController;
        NetworkConfiguration sync;
        if (session != null) {
            sync = session.configuration;
        } else {
            sync = null;
        }
        if (sync != null) {
            synchronized (sync.entries) {
                sync.rebuildNeeded = true;
            }
        }
    }

    /**
     * Events copied from a site carry a siteId above 0.
     */
    public final ArrayList getSiteEvents() {
        ArrayList list = new ArrayList<>();
        for (Controller event : (ArrayList<Controller>) getEvents()) {
            if (event.siteId > 0) {
                list.add(event);
            }
        }
        return list;
    }

    /**
     * Shows a dialog with email and password inputs, the email prefilled from defaultEmail or else
     * lastEmail; InputDialogListener handles the confirm button and NetworkDialogClickListener
     * kind 12 the other one.
     */
    public final void askForEmailAndPassword(String defaultEmail) {
        String emailText = TextUtils.isEmpty(defaultEmail) ? lastEmail : defaultEmail;
        Domain domain = this.domain;
        View view = domain.casa.getLayoutInflater().inflate(2131492939, null);
        TextInputEditText emailInput = (TextInputEditText) view.findViewById(2131296631);
        emailInput.setText(emailText);
        TextInputEditText passwordInput = (TextInputEditText) view.findViewById(2131297313);
        InputDialogListener okAction = new InputDialogListener(this, emailInput, passwordInput);
        NetworkDialogClickListener otherAction = new NetworkDialogClickListener(this, 12);
        ShapedDialogBuilder builder = UiUtils.createDialog(domain.casa, 2131821657, null, 2131821644, null, 2131820677, okAction, 2131820638, otherAction);
        builder.setView(view);
        UiUtils.showDialog(domain.casa, "askForEmailAndPassword", builder, true);
    }

    /**
     * Events whose siteId is 0 or below, read directly under the events monitor.
     */
    public final ArrayList getLocalEvents() {
        ArrayList list = new ArrayList<>();
        synchronized (events) {
            for (Controller event : (ArrayList<Controller>) events) {
                if (event.siteId > 0) {
                    continue;
                }
                list.add(event);
            }
        }
        return list;
    }

    /**
     * The role comes from the account access entry for this network, matched by object or
     * id. The site role replaces it when at least as high, so the higher role wins.
     */
    public final KeyRole getSiteRole() {
        UserAccount account = domain.user;
        if (account == null) {
            return KeyRole.RoleDenied;
        }
        KeyRole accessRole = KeyRole.RoleDenied;
        for (AccessControl access : (ArrayList<AccessControl>) account.networks) {
            BitmapJsonExportable network = access.extras;
            if (network != this) {
                String otherId = ((Network2) network).id;
                if (!Objects.equals(otherId, id)) {
                    continue;
                }
            }
            accessRole = access.role;
            break;
        }
        SiteGroup currentSite = this.site;
        if (currentSite != null) {
            KeyRole siteRole = currentSite.getRole();
            if (siteRole.includes(accessRole)) {
                accessRole = siteRole;
            }
        }
        return accessRole;
    }

    /**
     * Shows the password dialog: confirm hands the input, role, pinOption and callback to
     * NetworkRenameListener, cancel goes to listener kind 5, and a third button (only when
     * pinOption > 0) to kind 9. If the dialog cannot be shown, the callback hears false.
     */
    public final void askForPassword(boolean showDescription, KeyRole requiredRole, int pinOption, DoneCallback callback, boolean adminLogin) {
        // UiUtils.loginPromptActive is cleared before the prompt appears.
        UiUtils.loginPromptActive = false;
        Domain domain = this.domain;
        String message;
        int messageRes;
        // Choice of message: showDescription uses a fixed text; an admin login names the role or
        // key to enter; otherwise the required role picks the text, and ordinals 0 and 1 show none
        // (messageRes -1).
        if (showDescription) {
            messageRes = 2131821655;
            message = null;
        } else {
            messageRes = -1;
            if (adminLogin) {
                String roleName;
                // On extended grade the label is the name of the key entry keyId points at, or
                // empty without a store or entry; on other grades Admin is named when that role is
                // already held, else User.
                if (grade == FirmwareGrade.FirmwareGradeExtended) {
                    KeyStore store = keyStore;
                    roleName = "";
                    if (store != null) {
                        int id = keyId;
                        KeyEntry entry;
                        if (id > 0) {
                            entry = store.findById(id);
                        } else {
                            entry = null;
                        }
                        if (entry != null) {
                            roleName = entry.name;
                        }
                    }
                } else {
                    Casa activity = domain.casa;
                    KeyRole admin = KeyRole.RoleAdmin;
                    roleName = KeyRole.label(activity, !hasRole(admin) ? KeyRole.RoleUser : admin);
                }
                message = UiUtils.formatString(domain.casa, 2131821650, roleName);
                messageRes = -1;
            } else {
                int ordinal = requiredRole.ordinal();
                if (ordinal != 0 && ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal != 3) {
                            // Any ordinal beyond 3 throws.
                            throw new IncompatibleClassChangeError();
                        }
                        messageRes = 2131821646;
                    } else {
                        messageRes = 2131821647;
                    }
                }
                message = null;
            }
        }
        View view = domain.casa.getLayoutInflater().inflate(2131492941, null);
        ((TextInputLayout) view.findViewById(2131297314)).setHint(2131821978);
        TextInputEditText passwordInput = (TextInputEditText) view.findViewById(2131297313);
        // The title names the network in one of two texts, one for an admin login and one for a
        // normal login.
        int titleRes = adminLogin ? 2131821672 : 2131821656;
        Object[] titleArgs = {name};
        Casa activity = domain.casa;
        ShapedDialogBuilder builder = UiUtils.createDialog(activity, -1, UiUtils.formatString(activity, titleRes, titleArgs), messageRes, message, 2131820677,
                new NetworkRenameListener(this, passwordInput, adminLogin, requiredRole, pinOption, callback), 2131820638, new NetworkDialogClickListener(this, callback, 5));
        if (pinOption > 0) {
            builder.setNeutralButton(2131820694, new NetworkDialogClickListener(this, callback, 9));
        }
        builder.setView(view);
        if (UiUtils.showDialog(domain.casa, "askForPassword", builder, true) == null) {
            notifyLogin(callback, false);
        }
    }

    /**
     * Returns the local scenes (siteSceneId 0) in sorted order, with hidden scenes only when
     * includeHidden is set.
     */
    public final ArrayList isDemoOrExtended(boolean includeHidden) {
        ArrayList list = new ArrayList<>();
        for (Scene scene : (ArrayList<Scene>) getSortedScenes()) {
            if (scene.siteSceneId == 0 && (includeHidden || !scene.hidden)) {
                list.add(scene);
            }
        }
        return list;
    }

    /**
     * Site scene ids of 0 or below return null.
     */
    public final Scene findSceneBySiteId(int sceneSiteId) {
        if (sceneSiteId > 0) {
            for (Scene scene : (ArrayList<Scene>) getScenes()) {
                if (scene.siteSceneId == sceneSiteId) {
                    return scene;
                }
            }
        }
        return null;
    }

    /**
     * Makes or refreshes a Unit for a discovered device and leaves it pending until finishPairing.
     * Without existing, a unit already at the same address is deleted, a new id is allocated, and
     * the new unit is appended to units; with existing, its id is kept. Returns null when no unit
     * id is free.
     */
    public final Unit createUnit(Device discovered, Unit existing) {
        Unit sameAddress = findUnitByAddress(discovered.getAddress2());
        if (sameAddress != null && existing == null) {
            sameAddress.delete();
        }
        int deviceId;
        if (existing != null) {
            deviceId = existing.deviceId;
        } else {
            deviceId = allocateUnitId();
        }
        if (deviceId == 0) {
            return null;
        }
        Unit unit;
        if (existing != null) {
            unit = existing;
        } else {
            unit = new Unit(this);
        }
        // pending keeps the unit out of exportUnits until finishPairing either adopts it or
        // removes it.
        unit.pending = true;
        if (deviceId != unit.deviceId) {
            unit.deviceId = deviceId;
            unit.markChanged(false, false);
        }
        Fixture unitType = discovered.getFixture();
        unit.setMode(unitType);
        unit.setAddress(discovered.getAddress2());
        // supportsLongRange is stored as 1 or 0.
        unit.putSetting(discovered.usesLongRange() ? 1 : 0, "supportsLongRange");
        if (existing == null) {
            String unitName;
            // The name falls back from the device name to the type's model, then to a fixed
            // default when both are empty.
            if (TextUtils.isEmpty(discovered.name()) && unitType != null && !TextUtils.isEmpty(unitType.model)) {
                unitName = unitType.model;
            } else {
                unitName = discovered.name();
            }
            unit.setName(unitName == null || unitName.length() <= 0 ? "Lumio" : unitName);
            int size;
            synchronized (this.units) {
                size = this.units.size();
            }
            // A new unit goes to the end, so with 4 units it gets index 4.
            unit.setIndex(size, true);
            if (1 != unit.revision) {
                unit.revision = 1;
                unit.markChanged(false, false);
            }
            if (1 != unit.configRevision) {
                unit.configRevision = 1;
                unit.markChanged(false, false);
            }
            // A firmware version of 0 or below from the device leaves the unit's value as it is.
            int firmware = discovered.getFirmwareVersion();
            if (firmware > 0 && firmware != unit.firmware) {
                unit.firmware = firmware;
            }
            unit.initDefaults();
            synchronized (this.units) {
                this.units.add(unit);
            }
        }
        return unit;
    }

    /**
     * Local images get negative ids from sequence and are named by that number: with sequence 0
     * the entry gets id -1 and name "-1". Names this short mark the image for upload during the
     * sync.
     */
    public final RoomPhoto createRoomPhoto() {
        RoomPhoto entry = new RoomPhoto(this);
        int imageId = sequence - 1;
        sequence = imageId;
        entry.placeId = imageId;
        entry.setRoomCode(String.valueOf(imageId));
        return entry;
    }

    /**
     * Scenes copied from a site carry a siteSceneId above 0.
     */
    public final ArrayList getSiteScenes() {
        ArrayList list = new ArrayList<>();
        for (Scene scene : (ArrayList<Scene>) getScenes()) {
            if (scene.siteSceneId > 0) {
                list.add(scene);
            }
        }
        return list;
    }

    public final void setScene(int value) {
        controller.setScene(value, null);
    }

    /**
     * Answers the callback on the UI thread; a null callback is ignored.
     */
    public final void notifyLogin(DoneCallback callback, boolean success) {
        if (callback != null) {
            domain.casa.runOnUiThread(new CallbackTask(callback, success, 6));
        }
    }

    /**
     * The first free group id after nextGroupId, wrapping past 255 to 1 without a new generation;
     * 0 when all 255 ids are taken.
     */
    public final int allocateGroupId() {
        synchronized (idLock) {
            for (int i = 0; i < 255; i++) {
                if (++nextGroupId > 255) {
                    nextGroupId = 1;
                }
                if (findGroupById(nextGroupId) == null) {
                    return nextGroupId;
                }
            }
            return 0;
        }
    }

    /**
     * Ends a sync: event 32 is sent, the waiting listeners are answered 100 ms later on the
     * handler, and a resync requested during the run starts at once.
     */
    public final void finishSync(boolean success) {
        dispatchToListeners(32, this);
        // The listeners are copied before the list is cleared, so those added by the resync below
        // wait for that run instead of hearing this result.
        ArrayList blocks;
        synchronized (syncBlocks) {
            blocks = new ArrayList<>(syncBlocks);
        }
        ThrottledUpdater.handler.postDelayed(new CallbackTask(blocks, success, 7), 100L);
        synchronized (syncBlocks) {
            syncBlocks.clear();
        }
        reconnectAfterSync = false;
        // synchronizeFailed and the success path set syncState to 1 before calling here, so this
        // synchronize starts a run instead of being deferred again.
        if (resyncPending) {
            DeviceLog.debug(this + " resync");
            resyncPending = false;
            synchronize(null);
        }
    }

    /**
     * The high byte of channels; & 0xff also drops the sign bits that >> keeps for a negative
     * short.
     */
    public final int getSecondChannel() {
        return channels >> 8 & 0xff;
    }

    /**
     * Picks the next unit id after nextUnitId in 1..maxId (250 on extended grade, 127 otherwise),
     * skipping ids used by listed units or reported by a connected Bluetooth peer of this network;
     * passing maxId wraps to 1 and starts a new generation. Returns 0 when maxId + 1 tries find
     * nothing.
     */
    public final int allocateUnitId() {
        synchronized (idLock) {
            int maxId;
            if (grade == FirmwareGrade.FirmwareGradeExtended) {
                maxId = 250;
            } else {
                maxId = 127;
            }
            for (int i = 0; i <= maxId; i++) {
                int candidate = this.nextUnitId + 1;
                this.nextUnitId = candidate;
                // A candidate of 0 counts like an overflow: with nextUnitId 127 on the regular
                // grade, 128 is over the limit, bumpGeneration runs, and 1 is tried.
                if (candidate == 0 || candidate > maxId) {
                    bumpGeneration();
                    this.nextUnitId = 1;
                }
                if (findUnit(this.nextUnitId) == null) {
                    int unitId = this.nextUnitId;
                    BaseGateway session = controller.bluetoothController;
                    if (session != null) {
                        // A peer of this network that already uses the id sends the loop on to the
                        // next id; running out of peers returns the id.
                        Iterator iterator = session.connector.copyDevices().iterator();
                        BtDeviceConnection peer;
                        do {
                            if (!iterator.hasNext()) {
                                return this.nextUnitId;
                            }
                            peer = (BtDeviceConnection) iterator.next();
                        } while (peer.getNetwork() != this || peer.getUnitId() != unitId);
                        continue;
                    }
                    return this.nextUnitId;
                }
            }
            return 0;
        }
    }

    /**
     * Starts a cloud sync for networks other than private and demo; block, when given, waits in
     * syncBlocks for finishSync. During a running sync, resyncPending asks for one more
     * afterwards. Otherwise syncState becomes 2 and a NetworkRunnable runs on the handler thread,
     * directly when already there.
     */
    public final void synchronize(BoolListener block) {
        if (domain.closing) {
            return;
        }
        DeviceLog.info(describe() + " synchronize called with block " + block);
        NetworkType networkType = type;
        if (networkType != NetworkType.NetworkTypePrivate && networkType != NetworkType.NetworkTypeDemo && !domain.closing) {
            if (block != null) {
                synchronized (syncBlocks) {
                    syncBlocks.add(block);
                }
            }
            if (isSyncing()) {
                resyncPending = true;
                DeviceLog.info(this + "set sync pending");
                return;
            }
            syncState = 2;
            NetworkRunnable runnable = new NetworkRunnable(this, 0);
            if (Thread.currentThread() == ThrottledUpdater.handler.getLooper().getThread()) {
                runnable.run();
            } else {
                DeviceLog.info(describe().concat(" forced to start continueSynchronize in handler thread"));
                ThrottledUpdater.handler.post(runnable);
            }
            return;
        }
        // For private and demo networks the cloud is skipped: the listener is answered through a
        // posted BlockTask, changed is cleared, and event 32 reports completion.
        if (block != null) {
            ThrottledUpdater.handler.post(new BlockTask(26, block));
        }
        changed = false;
        dispatchToListeners(32, this);
    }

    /**
     * Splits the trimmed token at "/" and lets function decide on the parts, so "a/b" gives ["a",
     * "b"]; an empty token or a null answer counts as false.
     */
    public final boolean matchGatewayToken(Function function) {
        String token = gatewayToken;
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        String[] parts = token.trim().split("/");
        // A token made only of slashes, such as "/", splits into no parts.
        if (parts.length == 0) {
            return false;
        }
        return (Boolean) Optional.ofNullable((Boolean) function.apply(parts)).orElse(Boolean.FALSE);
    }

    /**
     * A grid unit gets a cell, appended to group when one is given and to the root otherwise, and
     * the all-units and nearby cells are updated. Every unit, grid or not, then sends event 7 and
     * marks the network changed.
     */
    public final void onUnitAdded(Unit unit, Cell group) {
        // Grid units: isDaliDevice tests the luminaire/driver type (isLuminaire the DALI modes).
        if (unit.mode.isDaliDevice()) {
            Cell root = this.grid;
            if (group != null) {
                Cell cell = new Cell(unit);
                cell.setIndex(group.childCount(), true);
                group.addChild(cell, true);
                // A group whose groupId is 0 is itself appended to the root after the unit joins
                // it.
                if (group.groupId == 0) {
                    group.setIndex(root.childCount(), true);
                    root.addChild(group, true);
                }
            } else {
                Cell cell = new Cell(unit);
                cell.setIndex(root.childCount(), true);
                root.addChild(cell, true);
            }
            updateAllUnitsCell(-1, true);
            updateNearbyCell(-1, true);
        }
        dispatchToListeners(7, unit);
        notifyChanged();
    }

    /**
     * The machine goes back to state 1 before finishSync, so a pending resync can start.
     */
    public final void synchronizeFailed() {
        DeviceLog.debug("synchronizeFailed: " + this);
        syncState = 1;
        finishSync(false);
    }

    /**
     * Logs only the first change, but each call stamps lastChangeTime, pushes the export due time
     * and flags the mesh configuration for rebuild.
     */
    public final void notifyChanged() {
        if (!changed) {
            changed = true;
            DeviceLog.debug(this + " notifiyChanged");
        }
        lastChangeTime = System.currentTimeMillis();
        schedule();
        markMeshDirty();
    }

    /**
     * A separate walk of images that reports to callback. From syncState 1 it enters state 7 at
     * index 0; in state 7 it starts a download for the next entry whose name is longer than 8
     * characters and has no file, handing on to an ImageTask, and calls itself again for other
     * entries. At the end of the list it returns to state 1 and calls callback with 0; other
     * states do nothing.
     */
    public final void downloadImages(Network2 owner, ResultCallback callback) {
        int state = syncState - 1;
        if (state != 0) {
            if (state == 6) {
                // Each skipped entry adds one level of recursion.
                if (imageIndex < images.size()) {
                    RoomPhoto entry;
                    synchronized (images) {
                        entry = (RoomPhoto) images.get(imageIndex);
                    }
                    imageIndex++;
                    if (entry != null) {
                        entry.place = owner;
                    }
                    if (entry != null) {
                        String imageName = entry.roomCode;
                        if (imageName != null && imageName.length() > 8 && !entry.hasFile()) {
                            domain.cloudConnector.downloadImage(entry, new ImageTask(this, owner, callback, 24));
                            return;
                        }
                    }
                    downloadImages(owner, callback);
                } else {
                    syncState = 1;
                    imageIndex = 0;
                    callback.onResult(0, this);
                }
            }
        } else {
            syncState = 7;
            imageIndex = 0;
            downloadImages(owner, callback);
        }
    }

    public final ArrayList getCircadianProfiles() {
        synchronized (circadianProfiles) {
            return new ArrayList<>(circadianProfiles);
        }
    }

    /**
     * Grid units with an address; updateNearbyCell needs more than one.
     */
    public final int getNearbyUnitCount() {
        int count = 0;
        for (Unit unit : (ArrayList<Unit>) getUnits()) {
            if (unit.address != null && unit.mode.isDaliDevice()) {
                count++;
            }
        }
        return count;
    }

    /**
     * True when some unit carries a presence sensor, which the presence and absence actions need.
     */
    public final boolean hasSensors() {
        for (Unit unit : (ArrayList<Unit>) getUnits()) {
            if (unit.mode != null && unit.mode.hasPresenceSensor) {
                return true;
            }
        }
        return false;
    }

    /** True when some unit can control the given control; null asks for any control of its own. */
    public final boolean hasCapability(app.model.FixtureControl control) {
        for (Unit unit : (ArrayList<Unit>) getUnits()) {
            if (unit.canControl(control)) {
                return true;
            }
        }
        return false;
    }

    /** True when some unit has an element, which a button can then control through firmware. */
    public final boolean supportsElementControl() {
        for (Unit unit : (ArrayList<Unit>) getUnits()) {
            if (unit.mode != null && unit.mode.hasElements()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isSyncing() {
        return syncState != 1;
    }

    /**
     * Sets up a new network: default name, private type unless demo, loaded status, admin role,
     * generation 1, a random 6-byte uuid in hex, two 16-byte keys, a protocol version and two
     * channels. The regular grade gets protocol 5; other grades get 11 and open-network keys in
     * the key store.
     */
    public final void initializeNew(FirmwareGrade firmwareGrade) {
        int entryIndex = 0;
        Domain domain = this.domain;
        name = UiUtils.getString(domain.casa, 2131821082);
        if (!isDemo()) {
            type = NetworkType.NetworkTypePrivate;
        }
        status = NetworkStatus.NetworkStatusLoaded;
        grade = firmwareGrade;
        if (firmwareGrade == FirmwareGrade.FirmwareGradeRegular) {
            protocolVersion = 5;
            mode = NetworkMode.NetworkMode2M;
        } else {
            protocolVersion = 11;
            mode = NetworkMode.NetworkMode2M;
            keyStoreOrCreate().updateOpenNetworkKeys(type);
        }
        role = KeyRole.RoleAdmin;
        generation = 1;
        uuid = UiUtils.toHex(UiUtils.randomBytes(6));
        visitorKey = UiUtils.randomBytes(16);
        managerKey = UiUtils.randomBytes(16);
        long currentTimeMillis = System.currentTimeMillis();
        // The random source is seeded with the current time.
        Random random = new Random(currentTimeMillis);
        int attempt = 0;
        int firstChannel = 0;
        int secondChannel = 1;
        // Draws a pair whose channels differ by at least 13 (5 and 30 differ by 25) and keeps it
        // unless a loaded other network already uses either number in either slot; after 100
        // conflicting pairs the last pair is kept anyway.
        attempts: while (attempt < 100) {
            firstChannel = randomChannel(random);
            for (secondChannel = randomChannel(random); Math.abs(firstChannel - secondChannel) < 13; secondChannel = randomChannel(random)) {}
            for (Network2 other : (ArrayList<Network2>) domain.getNetworks()) {
                if (other != this && other.isLoaded()
                        && ((other.channels & 0xff) == firstChannel || other.getSecondChannel() == firstChannel
                                || (other.channels & 0xff) == secondChannel || other.getSecondChannel() == secondChannel)) {
                    attempt++;
                    continue attempts;
                }
            }
            break;
        }
        // The old high byte is masked away by & 0xff, so channels ends as first | second << 8, and
        // 5 and 30 give 7685.
        channels = (short) ((short) (channels & 0xff00 | firstChannel & 0xff) & 0xff | (secondChannel & 0xff) << 8);
        // parameters is replaced by an object holding the creation timestamp ("" when formatting
        // gives null) and the pair as text, such as "5,30".
        String formatted = BaseRecord.formatTimestamp(System.currentTimeMillis());
        String created = formatted == null ? "" : formatted;
        String channelList = firstChannel + "," + secondChannel;
        Map.Entry[] entries = {new AbstractMap.SimpleEntry<>("created", created),
                new AbstractMap.SimpleEntry<>("channels", channelList)};
        HashMap map = new HashMap<>(2);
        // The two keys are fixed and distinct, and both values are non-null, so the loop copies
        // both entries.
        for (; entryIndex < 2; entryIndex++) {
            Map.Entry entry = entries[entryIndex];
            Object key = entry.getKey();
            Objects.requireNonNull(key);
            Object value = entry.getValue();
            Objects.requireNonNull(value);
            if (map.put(key, value) != null) {
                String message = "duplicate key: " + key;
                throw new IllegalArgumentException(message);
            }
        }
        Map unmodifiable = Collections.unmodifiableMap(map);
        parameters = new JSONObject(unmodifiable);
    }

    /**
     * Adds a unit from a code shaped <product>ID<address>OOB<key>: "P1ID11223344OOBK1" gives
     * product P1, address 11223344 and key K1. Null, empty or any other shape, including a second
     * "ID" or "OOB", returns null.
     */
    public final Unit addUnitFromCode(String code, Unit existing, boolean useE500, String unitName) {
        String[] parts;
        if (code != null) {
            String[] idParts;
            if (!code.isEmpty() && (idParts = code.split("ID")).length == 2) {
                String[] keyParts = idParts[1].split("OOB");
                if (keyParts.length == 2) {
                    parts = new String[3];
                    parts[0] = idParts[0];
                    parts[1] = keyParts[0];
                    parts[2] = keyParts[1];
                } else {
                    parts = UiUtils.EMPTY_STRINGS;
                }
            } else {
                parts = UiUtils.EMPTY_STRINGS;
            }
        } else {
            parts = UiUtils.EMPTY_STRINGS;
        }
        if (parts.length != 3) {
            return null;
        }
        String product = parts[0];
        String addressCode = parts[1];
        String securityKey = parts[2];
        DeviceLog.debug("prod=" + product + " addresscode=" + addressCode + " secKey=******");
        // An 8-character address is completed with one of two 4-character prefixes chosen by
        // useE500 before parsing; other lengths parse as given.
        MacAddress address = MacAddress.parse((addressCode.length() == 8 ? useE500 ? "E500" : "E215" : "").concat(addressCode));
        DeviceLog.debug("address=" + address);
        // When no unit is being replaced and one already has this address, that unit is returned,
        // renamed to unitName only when its name contains a fixed marker text and its model
        // contains that name.
        Unit known = findUnitByAddress(address);
        if (existing == null && known != null) {
            String knownName = known.name();
            if (unitName != null && knownName.contains("PTM21") && known.mode.model.contains(knownName)) {
                known.setName(unitName);
            }
            return known;
        }
        int typeId;
        // Replacing a unit keeps its type and has the Bluetooth controller, if any, post for its
        // device id after 1000 ms; a new unit takes one of two fixed type ids chosen by useE500.
        if (existing != null) {
            BaseGateway session = controller.bluetoothController;
            if (session != null) {
                session.postAfterDelay(existing.deviceId, 1000, false);
            }
            typeId = existing.type;
        } else {
            typeId = useE500 ? 300000 : 200001;
        }
        Fixture unitType = domain.getFixture(typeId);
        // The unit is paired through a hand-made device that holds only address and fixture, set
        // on the unit just for finishPairing.
        AbstractDevice manual = new AbstractDevice();
        manual.address = address;
        manual.fixture = unitType;
        Unit unit = createUnit(manual, existing);
        if (unit == null) {
            return null;
        }
        unit.setDevice(manual);
        unit.securityKey = securityKey;
        finishPairing(unit, null, manual, true);
        unit.setDevice(null);
        // A replaced unit keeps its own name unless unitName is given and the old name matches the
        // marker pattern, falling back to the type's model when the result is null; a new unit is
        // named unitName or else the product.
        if (existing != null) {
            String existingName = existing.name();
            if (unitName == null || existingName != null && (!existingName.contains("PTM21") || !existing.mode.model.contains(existingName))) {
                unitName = existingName;
            }
            unit.setName(unitName == null ? unitType.model : unitName);
            unit.markChanged(true, false);
        } else {
            unit.setName(unitName == null ? product : unitName);
        }
        return unit;
    }

    /**
     * A null address matches no unit.
     */
    public final Unit findUnitByAddress(MacAddress address) {
        for (Unit unit : (ArrayList<Unit>) getUnits()) {
            if (address != null && address.equals(unit.address)) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Runs one sync step for the current syncState on the handler thread, re-posting itself from
     * any other thread. Each step issues one cloud request and returns, or falls into the next
     * step. The labeled blocks are the entry points: syncState 3 (resolve) and 4 (login) reach the
     * login step, 5 uploads images, 6 sends the network, 7 downloads images, and other states
     * return.
     */
    public final void continueSynchronize() {
        if (Thread.currentThread() != ThrottledUpdater.handler.getLooper().getThread()) {
            DeviceLog.debug(describe().concat(" forced to continueSynchronize in handler thread"));
            ThrottledUpdater.handler.post(new NetworkRunnable(this, 1));
            return;
        }
        StringBuilder builder = new StringBuilder().append(describe()).append(" continueSynchronize syncState: ");
        String stateName;
        switch (syncState) {
            case 1:
                stateName = "STATE_NONE";
                break;
            case 2:
                stateName = "STATE_STARTED";
                break;
            case 3:
                stateName = "STATE_RESOLVE";
                break;
            case 4:
                stateName = "STATE_LOGIN";
                break;
            case 5:
                stateName = "STATE_UPLOAD_IMAGES";
                break;
            case 6:
                stateName = "STATE_SYNC";
                break;
            case 7:
                stateName = "STATE_DOWNLOAD_IMAGES";
                break;
            default:
                stateName = "null";
                break;
        }
        DeviceLog.debug(builder.append(stateName).toString());
        // state is syncState - 1, so 2 is resolve, 3 login, 4 upload, 5 sync and 6 download.
        int state = syncState - 1;
        downloadImages: {
            syncNetwork: {
                uploadImages: {
                    if (state != 2) {
                        if (state != 3) {
                            if (state != 4) {
                                if (state != 5) {
                                    if (state != 6) {
                                        return;
                                    }
                                    break downloadImages;
                                }
                                break syncNetwork;
                            }
                            break uploadImages;
                        }
                    } else {
                        // Resolve moves to state 4 first; a network with needsResolve or an
                        // Unknown type is looked up by uuid with a GET, and without a uuid the
                        // sync fails. Otherwise the login step follows at once.
                        syncState = 4;
                        if (needsResolve || type == NetworkType.NetworkTypeUnknown) {
                            if (uuid != null) {
                                CloudConnector cloud = this.domain.cloudConnector;
                                NetworkEventHandler responseHandler = new NetworkEventHandler(this, 0);
                                cloud.requestInFlight = true;
                                String path = "network/uuid/" + uuid;
                                cloud.request(path, ErrorLog.concat("resolveNetworkByUUID ", path, ": "), null, false, "GET", null, 2,
                                        new NetworkCallback(this, responseHandler, 5));
                            } else {
                                synchronizeFailed();
                            }
                            return;
                        }
                    }
                    // State 5 is set before any request, so a successful login or create resumes
                    // with the image upload.
                    syncState = 5;
                    imageIndex = 0;
                    // Login is skipped only when no recreate is pending, id is known, and
                    // either a session exists or the site role is above denied with an account
                    // token present. Any other case breaks out to the create or login request
                    // below.
                    login: {
                        if (!recreatePending) {
                            if (session == null) {
                                if (KeyRole.RoleDenied.includes(getSiteRole())) {
                                    break login;
                                }
                                UserAccount account = this.domain.user;
                                if ((account != null ? account.session : null) == null) {
                                    break login;
                                }
                            }
                            if (id != null) {
                                break uploadImages;
                            }
                        }
                    }
                    // Without an id the network is created: its export without photos is POSTed to
                    // network, and recreatePending is cleared.
                    if (id == null) {
                        recreatePending = false;
                        CloudConnector cloud = this.domain.cloudConnector;
                        NetworkEventHandler responseHandler = new NetworkEventHandler(this, 1);
                        try {
                            URL url = new URL(cloud.baseUrl, "network");
                            CloudRequest request = new CloudRequest(url, cloud);
                            request.method = "POST";
                            JSONObject object = cloud.exportNetwork(this);
                            object.remove("photos");
                            request.setJsonBody(object);
                            request.responseHandler = new NetworkCallback(this, responseHandler, 1);
                            request.errorCallback = new NetworkCallback(this, responseHandler, 2);
                            request.start();
                        } catch (Exception e) {
                            DeviceLog.error("createNetwork failed, network=" + this + " got: " + e, e);
                            // A request that cannot be built is reported to the handler as result
                            // 1, like a failed request.
                            responseHandler.onResult(1, null);
                        }
                    } else {
                        // With an id, a network whose type is not Open needs a stored password;
                        // without one the status becomes LoginFailed and the sync fails without a
                        // request.
                        if (type != NetworkType.NetworkTypeOpen && loginPassword == null) {
                            setStatus(NetworkStatus.NetworkStatusLoginFailed);
                            synchronizeFailed();
                            return;
                        }
                        CloudConnector cloud = this.domain.cloudConnector;
                        NetworkEventHandler responseHandler = new NetworkEventHandler(this, 2);
                        try {
                            // The login body carries the domain's session tag, the password and
                            // the Bluetooth adapter's name, or "" without an adapter or when
                            // reading the name throws SecurityException.
                            JSONObject object = new JSONObject();
                            object.put("token", cloud.domain.sessionTag);
                            object.put("password", loginPassword);
                            BluetoothAdapter adapter = cloud.bluetoothAdapter;
                            String deviceName = "";
                            try {
                                String adapterName;
                                if (adapter != null) {
                                    adapterName = adapter.getName();
                                } else {
                                    adapterName = "";
                                }
                                // Characters rejected by UiUtils.hasInvalidChars are replaced with
                                // "?" so the name can go into the JSON body.
                                deviceName = UiUtils.hasInvalidChars(adapterName) ? UiUtils.replaceInvalidChars(adapterName, "?") : adapterName;
                            } catch (SecurityException e) {}
                            object.put("deviceName", deviceName);
                            URL url = new URL(cloud.baseUrl, "network/" + id + "/session");
                            CloudRequest request = new CloudRequest(url, cloud);
                            request.method = "POST";
                            request.setJsonBody(object);
                            request.responseHandler = new NetworkCallback(this, responseHandler, 3);
                            request.errorCallback = new NetworkCallback(this, responseHandler, 4);
                            request.start();
                        } catch (Exception e) {
                            DeviceLog.error("login failed to network " + id, e);
                            responseHandler.onResult(1, null);
                        }
                    }
                    return;
                }
                // Upload step, only for managers of a network with an id: it walks images from
                // imageIndex, sends the first local image that has a file, and returns; when none
                // is left the state becomes 6 and then 7 for the network PUT.
                if (hasRole(KeyRole.RoleManager) && id != null) {
                    int index = imageIndex;
                    while (true) {
                        int size;
                        // The size is read again under the lock before get, since the list can
                        // shrink between the two reads.
                        synchronized (images) {
                            size = images.size();
                        }
                        if (index >= size) {
                            break;
                        }
                        RoomPhoto entry;
                        synchronized (images) {
                            if (index >= images.size()) {
                                break;
                            }
                            entry = (RoomPhoto) images.get(index);
                        }
                        index++;
                        imageIndex = index;
                        if (entry != null) {
                            String imageName = entry.roomCode;
                            // Only images with a bitmap and a null name or a name shorter than 8
                            // characters are uploaded. Those are local images; createRoomPhoto names
                            // them by negative ids such as "-3", while names of 8 or more
                            // characters are treated as already in the cloud.
                            if (imageName != null && imageName.length() >= 8 || !entry.hasFile()) {
                                continue;
                            }
                            CloudConnector cloud = this.domain.cloudConnector;
                            NetworkEventHandler responseHandler = new NetworkEventHandler(this, 3);
                            Network2 owner = entry.place;
                            // The image must belong to a network with a visitor key, which
                            // encrypts it; otherwise the failure is reported as result 1.
                            if (owner != null && owner.visitorKey != null) {
                                if (UiUtils.toPngBytes(entry.loadPhoto(null)) == null) {
                                    DeviceLog.debug("uploadImage: no data in image " + entry);
                                    responseHandler.onResult(1, null);
                                } else {
                                    // The PNG bytes are encrypted with AES in CBC mode under the
                                    // 16-byte visitorKey, with a random 16-byte IV placed in front
                                    // of the ciphertext; mode 1 is Cipher.ENCRYPT_MODE. A 100-byte
                                    // PNG pads to 112 bytes, giving a 128-byte body.
                                    byte[] data = UiUtils.toPngBytes(entry.loadPhoto(null));
                                    byte[] key = entry.place.visitorKey;
                                    byte[] encrypted;
                                    if (data != null && key != null) {
                                        try {
                                            byte[] iv = UiUtils.randomBytes(16);
                                            IvParameterSpec spec = new IvParameterSpec(iv);
                                            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                                            cipher.init(1, new SecretKeySpec(key, "AES"), spec);
                                            int outputSize = cipher.getOutputSize(data.length);
                                            encrypted = new byte[iv.length + outputSize];
                                            System.arraycopy(iv, 0, encrypted, 0, iv.length);
                                            int written = cipher.doFinal(data, 0, data.length, encrypted, iv.length);
                                            // A written size that differs from getOutputSize is
                                            // only logged.
                                            if (written != outputSize) {
                                                DeviceLog.debug("encrypted moved " + written + " != size " + outputSize);
                                            }
                                        } catch (Exception e) {
                                            ErrorLog.logError("encrypt failed with ", e, e);
                                            encrypted = null;
                                        }
                                    } else {
                                        encrypted = null;
                                    }
                                    if (encrypted == null) {
                                        DeviceLog.debug("uploadImage: encrypting failed");
                                        responseHandler.onResult(1, null);
                                    } else {
                                        try {
                                            // The upload goes to the owning network's id with its
                                            // session, as a PNG content type over the encrypted
                                            // body.
                                            URL url = new URL(cloud.baseUrl, "network/" + entry.place.id + "/image");
                                            CloudRequest request = new CloudRequest(url, cloud);
                                            request.setSession(entry.place.session);
                                            request.method = "POST";
                                            request.body = encrypted;
                                            request.contentType = "image/png";
                                            request.responseHandler = new ImageCallback(entry, responseHandler, 1);
                                            request.errorCallback = new ImageCallback(entry, responseHandler, 2);
                                            request.start();
                                        } catch (Exception e) {
                                            DeviceLog.error("failed upload image " + entry + " got: " + e, e);
                                            responseHandler.onResult(1, null);
                                        }
                                    }
                                }
                            } else {
                                DeviceLog.debug("uploadImage with improper image " + entry);
                                responseHandler.onResult(1, null);
                            }
                            return;
                        }
                    }
                }
                syncState = 6;
            }
            // Sync step: the state becomes 7 first, then the whole export is PUT to network/<id>
            // with the session; without an id the PUT is skipped and the downloads start at once.
            syncState = 7;
            imageIndex = 0;
            if (id != null) {
                CloudConnector cloud = this.domain.cloudConnector;
                NetworkEventHandler responseHandler = new NetworkEventHandler(this, 4);
                try {
                    URL url = new URL(cloud.baseUrl, "network/" + id);
                    CloudRequest request = new CloudRequest(url, cloud);
                    request.setSession(session);
                    request.method = "PUT";
                    request.setJsonBody(cloud.exportNetwork(this));
                    request.responseHandler = new StatusMapper(responseHandler, 2);
                    request.errorCallback = new NetworkCallback(this, responseHandler, 0);
                    request.start();
                } catch (Exception e) {
                    DeviceLog.error("syncNetwork failed, network=" + this + " got: " + e, e);
                    responseHandler.onResult(1, null);
                }
                return;
            }
        }
        // Download step: from imageIndex, the first image whose name is longer than 8 characters
        // and that has no file is fetched and the method returns; when none is left the sync
        // completes below.
        int index = imageIndex;
        while (true) {
            int size;
            synchronized (images) {
                size = images.size();
            }
            if (index >= size) {
                break;
            }
            RoomPhoto entry;
            synchronized (images) {
                if (index >= images.size()) {
                    break;
                }
                entry = (RoomPhoto) images.get(index);
            }
            index++;
            imageIndex = index;
            if (entry != null) {
                String imageName = entry.roomCode;
                if (imageName != null && imageName.length() > 8 && !entry.hasFile()) {
                    this.domain.cloudConnector.downloadImage(entry, new CallbackAdapter(this, 24, entry));
                    return;
                }
            }
        }
        // Success: loaded, stamped, back to state 1.
        DeviceLog.debug(describe().concat(" synchronizeOK"));
        status = NetworkStatus.NetworkStatusLoaded;
        lastSyncTime = System.currentTimeMillis();
        syncState = 1;
        // changed is cleared only when the last export came after the last change, so an edit made
        // during the sync keeps it set for the next run.
        if (lastExportTime > lastChangeTime) {
            changed = false;
        }
        // A requested reconnect detaches and resumes the controller, only while connected, after
        // flagging the mesh configuration.
        if (reconnectAfterSync) {
            resyncPending = false;
            reconnectAfterSync = false;
            if (connected) {
                markMeshDirty();
                controller.onDetach();
                controller.onResume();
            }
        }
        Domain domain = this.domain;
        // Other networks of Unknown type with the same uuid are dropped from the domain's list,
        // leaving this one.
        for (Network2 other : (ArrayList<Network2>) domain.getNetworks()) {
            if (other != this && other.type == NetworkType.NetworkTypeUnknown) {
                if (Objects.equals(other.uuid, uuid)) {
                    synchronized (domain.networks) {
                        domain.networks.remove(other);
                    }
                }
            }
        }
        // The file is written unless the domain is closing, then the waiting listeners are
        // answered with success.
        JSONObject object = exportLocal();
        File file = new File(getDirectory(), "config.plist");
        if (!this.domain.closing) {
            UiUtils.writeJson(file, object);
        }
        finishSync(true);
    }

    /**
     * The network's folder under the domain's data directory, place<placeId>, created when
     * missing; a failed mkdir is only logged when the folder does not exist.
     */
    public final File getDirectory() {
        File file = new File(domain.getDataDir(), "place" + placeId);
        if (!file.mkdir() && !file.exists()) {
            DeviceLog.debug(this + "path mkdir failed " + file);
        }
        return file;
    }

    public final Unit findUnitById(int deviceId) {
        return findUnit(deviceId);
    }

    public final Unit findUnit(int deviceId) {
        for (Unit unit : (ArrayList<Unit>) getUnits()) {
            if (unit.deviceId == deviceId) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Routes the result code of a sync request: 8 continues (from the resolve step when
     * recreatePending is set), 2 and 3 drop the login and retry it when a password is stored, 4
     * resets the network as not found, and any other code fails the sync.
     */
    public final void continueSynchronize(int result) {
        DeviceLog.debug(this + " continueSynchronize: " + veldenia.ambi.pages.AddressFormat.describe(result));
        if (result == 8) {
            if (recreatePending) {
                syncState = 3;
            }
            continueSynchronize();
        } else if (result == 2) {
            // Result 2: session, key id and role are dropped and the status becomes LoginFailed;
            // with a password the login is tried again from state 3, and without one a Closed
            // network is reset as not found before the failure.
            setSession(null);
            keyId = 0;
            role = KeyRole.RoleDenied;
            setStatus(NetworkStatus.NetworkStatusLoginFailed);
            if (loginPassword != null) {
                syncState = 3;
                continueSynchronize();
            } else {
                if (type == NetworkType.NetworkTypeClosed) {
                    resetToNotFound();
                }
                synchronizeFailed();
            }
        } else if (result == 3) {
            // Result 3 does the same but also sets the type to Closed, and without a password it
            // resets the network whatever its type.
            setSession(null);
            keyId = 0;
            role = KeyRole.RoleDenied;
            setType(NetworkType.NetworkTypeClosed);
            setStatus(NetworkStatus.NetworkStatusLoginFailed);
            if (loginPassword != null) {
                syncState = 3;
                continueSynchronize();
            } else {
                resetToNotFound();
                synchronizeFailed();
            }
        } else if (result == 4) {
            resetToNotFound();
            synchronizeFailed();
        } else {
            synchronizeFailed();
        }
    }

    public final ArrayList getSortedPhotos() {
        return UiUtils.sorted(getPhotos());
    }

    /**
     * Matches names ignoring case and skips the unit whose deviceId equals excludedId; an id no
     * unit has searches them all.
     */
    public final Unit findUnitByName(String unitName, int excludedId) {
        for (Unit unit : (ArrayList<Unit>) getUnits()) {
            if (unit.deviceId != excludedId && unit.name().equalsIgnoreCase(unitName)) {
                return unit;
            }
        }
        return null;
    }

    /** The name lookup under its other name: the unit called so, other than the unit with excludedId. */
    public final Unit findUnit(String unitName, int excludedId) {
        return findUnitByName(unitName, excludedId);
    }

    /**
     * False when the settings or their manual control are missing.
     */
    public final boolean isManualControlEnabled() {
        NetworkSettings networkSettings = this.settings;
        if (networkSettings != null) {
            ManualControl control = (ManualControl) networkSettings.extra;
            if (control != null) {
                return control.enabled;
            }
        }
        return false;
    }

    public final ArrayList<Photo> getPhotos() {
        synchronized (photos) {
            return new ArrayList<>(photos);
        }
    }

    public final List getSortedUnits() {
        return UiUtils.sorted(getUnits());
    }

    /**
     * Online networks come first, then names: two named networks compare their names, a named one
     * sorts before an unnamed one (-1), and two unnamed ones give 0.
     */
    @Override
    public final int compareTo(Object o) {
        Network2 other = (Network2) o;
        CompositeController networkConnection = controller;
        boolean online = networkConnection.isOnline();
        int result = -1;
        if (!online || other.controller.isOnline()) {
            if (networkConnection.isOnline() || !other.controller.isOnline()) {
                String ownName = this.name;
                String otherName = other.name;
                if (ownName != null && !ownName.isEmpty()) {
                    if (otherName != null && !otherName.isEmpty()) {
                        result = ownName.compareTo(otherName);
                    }
                    return result;
                }
                if (otherName == null || otherName.isEmpty()) {
                    return 0;
                }
            }
            result = 1;
        }
        return result;
    }

    /**
     * Detaches the controller once, then drops the loaded bitmaps of every image the network
     * shows, those of photos, units, scenes and the network itself, by setting photo to null.
     */
    public final void disconnect() {
        if (!connected) {
            return;
        }
        connected = false;
        controller.onDetach();
        for (Photo photo : (ArrayList<Photo>) getPhotos()) {
            RoomPhoto photoImage = photo.key;
            if (photoImage != null) {
                photoImage.photo = null;
            }
        }
        for (Unit unit : (ArrayList<Unit>) getUnits()) {
            RoomPhoto unitImage = unit.profile;
            if (unitImage != null) {
                unitImage.photo = null;
            }
        }
        for (Scene scene : (ArrayList<Scene>) getScenes()) {
            RoomPhoto sceneImage = scene.image;
            if (sceneImage != null) {
                sceneImage.photo = null;
            }
        }
        RoomPhoto networkImage = image;
        if (networkImage != null) {
            networkImage.photo = null;
        }
    }

    /**
     * Ids of 0 or below return null.
     */
    public final CircadianProfile findCircadianProfile(int profileId) {
        if (profileId > 0) {
            for (CircadianProfile profile : (ArrayList<CircadianProfile>) getCircadianProfiles()) {
                if (profile.id == profileId) {
                    return profile;
                }
            }
        }
        return null;
    }

    public final ArrayList<Unit> getUnits() {
        synchronized (units) {
            return new ArrayList<>(units);
        }
    }

    public final List getGridUnits() {
        ArrayList list = new ArrayList<>();
        for (Unit unit : (ArrayList<Unit>) getUnits()) {
            if (unit.mode.isDaliDevice()) {
                list.add(unit);
            }
        }
        return list;
    }

    public final boolean isDemo() {
        return type == NetworkType.NetworkTypeDemo;
    }

    /**
     * updateAllUnitsCell needs more than one such unit.
     */
    public final int getGridUnitCount() {
        int count = 0;
        for (Unit unit : (ArrayList<Unit>) getUnits()) {
            if (unit.mode.isDaliDevice()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Switching on creates and starts the scheduler once; switching off stops it and drops it.
     */
    public final void setMaintenance(boolean enabled) {
        if (enabled) {
            if (maintenance == null) {
                (maintenance = new NetworkScheduler(this)).scheduleTasks();
            }
        } else {
            NetworkScheduler current = maintenance;
            if (current != null) {
                current.stopTasks();
                maintenance = null;
            }
        }
    }

    /**
     * The units the sensor list offers (a luminaire links one of them): sensors, battery switches
     * and push-button fixtures, and any unit with buttons or a rotary.
     */
    public final ArrayList unitsWithRotary(boolean sort) {
        ArrayList list = new ArrayList<>();
        for (Unit unit : (ArrayList<Unit>) getUnits()) {
            Fixture unitType = unit.mode;
            FixtureType fixtureType = unitType.type;
            if (fixtureType != FixtureType.FixtureTypeBatterySwitch && fixtureType != FixtureType.FixtureTypePushButton && unitType.pushButtonCount <= 0 && !unitType.hasRotarySwitch && !unitType.isSensor()) {
                continue;
            }
            list.add(unit);
        }
        if (sort) {
            Collections.sort(list, new CommandComparator(14));
        }
        return list;
    }

    /**
     * Writes only uuid and hueMac when present, plus the type ordinal.
     */
    @Override
    public final void writeToJson(JSONObject object) throws JSONException {
        String networkUuid = uuid;
        if (networkUuid != null) {
            object.put("uuid", networkUuid);
        }
        String mac = this.hueMac;
        if (mac != null) {
            object.put("hueMac", mac);
        }
        object.put("type", type.ordinal());
    }

    /**
     * Only extended-grade stores get the three site keys of kind 3. When any is missing, a copy
     * with them added is applied through DialogActionHandler; otherwise the callback runs at once.
     */
    public final void ensureSiteKeys(NodeListener callback) {
        KeyStore updated;
        if (grade == FirmwareGrade.FirmwareGradeExtended) {
            KeyStore store = keyStoreOrCreate();
            KeyRole userRole = KeyRole.RoleUser;
            if (store.findByTypeAndRole(3, userRole) == null || store.findByTypeAndRole(3, KeyRole.RoleManager) == null || store.findByTypeAndRole(3, KeyRole.RoleAdmin) == null) {
                updated = store.copy();
                updated.addKey(3, userRole, "siteUser");
                updated.addKey(3, KeyRole.RoleManager, "siteManager");
                updated.addKey(3, KeyRole.RoleAdmin, "siteAdmin");
            } else {
                updated = null;
            }
        } else {
            updated = null;
        }
        if (updated != null) {
            DialogActionHandler update = new DialogActionHandler(this, null, updated, new ResultCallback3(callback, 3, this));
            update.getHost().getLifecycle().addObserver(new TransactionProgressListener(13, update));
        } else {
            callback.onNodeChanged(this);
        }
    }

    public final boolean isLoaded() {
        return status == NetworkStatus.NetworkStatusLoaded;
    }

    /**
     * Units that are switches or have push buttons or a rotary switch, sorted with comparator kind
     * 16 when sort is set.
     */
    public final ArrayList unitsWithControls(boolean sort) {
        ArrayList list = new ArrayList<>();
        for (Unit unit : (ArrayList<Unit>) getUnits()) {
            if (unit.mode.isSwitch() || unit.mode.pushButtonCount > 0 || unit.mode.hasRotarySwitch) {
                list.add(unit);
            }
        }
        if (sort) {
            Collections.sort(list, new CommandComparator(16));
        }
        return list;
    }

    /**
     * Completes a pairing begun by createUnit. For a pending unit, success applies the type's
     * defaults and places it through onUnitAdded, while failure removes it from units. For a known
     * unit, success updates its address and firmware. Every success also schedules a RunnableTask
     * 6000 ms later.
     */
    public final void finishPairing(Unit unit, Cell group, Device discovered, boolean success) {
        if (unit != null) {
            if (unit.pending) {
                if (success) {
                    // The type's control options are applied first, then rotary, push button,
                    // presence and light sensor defaults, and the pairing defaults last.
                    unit.applyDefaults(unit.mode.getStringsObject("$control_options"));
                    JSONObject rotaryDefaults = unit.mode.getStringsObject("$rotary_switch");
                    if (rotaryDefaults != null && unit.mode.hasRotarySwitch) {
                        UnitBinding2 rotary = unit.getRotarySwitch();
                        unit.applyActionConfig(UiUtils.toConfig(rotaryDefaults), rotary);
                    }
                    Fixture unitType = unit.mode;
                    boolean batterySwitch = unitType.type == FixtureType.FixtureTypeBatterySwitch;
                    // Buttons are read from "$push_button_N" for N from the count down to 1, each
                    // applied to index N - 1: with 2 buttons, "$push_button_2" goes to index 1 and
                    // "$push_button_1" to index 0. Battery switches keep them in their switch
                    // configuration, other types in their push buttons.
                    int buttonIndex = unitType.pushButtonCount & 0xff;
                    while (buttonIndex > 0) {
                        JSONObject buttonDefaults = unit.mode.getStringsObject("$push_button_" + buttonIndex);
                        buttonIndex--;
                        if (buttonDefaults != null) {
                            ControlAction button;
                            if (batterySwitch) {
                                button = unit.getSwitchConfigOrCreate().findSwitch(buttonIndex, true);
                            } else {
                                button = unit.getPushButton(buttonIndex);
                            }
                            if (button != null) {
                                button.index = buttonIndex;
                                unit.applyActionConfig(UiUtils.toConfig(buttonDefaults), button);
                            }
                        }
                    }
                    JSONObject presenceDefaults = unit.mode.getStringsObject("$presence_sensor");
                    if (presenceDefaults != null && unit.mode.hasPresenceSensor) {
                        ControlAction presence = unit.getPresenceSensor();
                        unit.applyActionConfig(UiUtils.toConfig(presenceDefaults), presence);
                        unit.setPresenceDisabled(presence.isDisabled());
                    }
                    JSONObject lightDefaults = unit.mode.getStringsObject("$light_sensor");
                    // The light sensor starts from its current settings and takes only the values
                    // present: sensitivity "0.4" becomes 40, tolerance is capped at 0.5 before
                    // scaling so "0.8" becomes 50, gain "150%" becomes 1.5 and "2" stays 2, and an
                    // unparsable gain or offset becomes 0.
                    if (lightDefaults != null) {
                        SensorSettings current = unit.getDaylightSensor();
                        SensorSettings sensor = new SensorSettings();
                        sensor.sensitivity = current.sensitivity;
                        sensor.tolerance = current.tolerance;
                        sensor.calibration = current.calibration;
                        sensor.setGain(current.gain);
                        Object disabled = lightDefaults.opt("disabled");
                        // disabled is stored, and the unit marked changed, only when it differs
                        // from the current lux.disabled setting.
                        if (disabled != null) {
                            int disabledFlag = UiUtils.isTrue(disabled) ? 1 : 0;
                            if (disabledFlag != (unit.getBooleanSetting("lux.disabled") ? 1 : 0)) {
                                unit.putSetting(disabledFlag, "lux.disabled");
                                unit.markChanged(true, true);
                            }
                        }
                        String sensitivity = lightDefaults.optString("sensitivity", null);
                        if (sensitivity != null) {
                            sensor.sensitivity = UiUtils.parseFloat(sensitivity) * 100.0F;
                        }
                        String tolerance = lightDefaults.optString("tolerance", null);
                        if (tolerance != null) {
                            sensor.tolerance = Math.min(0.5F, UiUtils.parseFloat(tolerance)) * 100.0F;
                        }
                        String gain = lightDefaults.optString("gain", null);
                        if (gain != null) {
                            int length = gain.length();
                            float gainValue = 0.0F;
                            if (length != 0) {
                                try {
                                    gainValue = gain.endsWith("%") ? Float.parseFloat(gain.substring(0, gain.length() - 1)) / 100.0F
                                            : Float.parseFloat(gain);
                                } catch (Exception e) {}
                            }
                            sensor.setGain(gainValue);
                        }
                        String offset = lightDefaults.optString("offset", null);
                        if (offset != null) {
                            int offsetValue;
                            if (offset.length() != 0) {
                                try {
                                    offsetValue = Integer.parseInt(offset);
                                } catch (Exception e) {
                                    offsetValue = 0;
                                }
                            } else {
                                offsetValue = 0;
                            }
                            sensor.calibration = offsetValue;
                        }
                        unit.setDaylightSensor(sensor);
                    }
                    unit.applyDefaults(unit.mode.getStringsObject("$pairing_defaults"));
                    unit.pending = false;
                    // The unit takes the device it was paired through, as the next scan of it
                    // would: the pairing report 6 s later reads its firmware and protocol.
                    unit.setDevice(discovered);
                    onUnitAdded(unit, group);
                } else {
                    synchronized (units) {
                        units.remove(unit);
                    }
                }
            } else if (success && discovered != null) {
                unit.setAddress(discovered.getAddress2());
                // The record takes the firmware of the unit paired to it, as a new unit's does
                // (createUnit), so the save below carries the version it runs.
                int firmware = discovered.getFirmwareVersion();
                if (firmware > 0) {
                    unit.firmware = firmware;
                }
                dispatchToListeners(10, unit);
                notifyChanged();
            }
            if (success) {
                UiUtils.runDelayed(6000, domain.casa, new RunnableTask(this, 0, unit));
            }
        }
    }

    /**
     * Local scenes of the regular type, in sorted order.
     */
    public final List getRegularScenes() {
        ArrayList list = new ArrayList<>();
        for (Scene scene : (ArrayList<Scene>) getSortedScenes()) {
            if (scene.getSceneType() == SceneType.SceneTypeRegular && scene.siteSceneId == 0) {
                list.add(scene);
            }
        }
        return list;
    }

    /**
     * Asking for the gateway type also matches through isGateway, so gateway-capable units are
     * included besides those whose type equals it.
     */
    public final ArrayList unitsOfType(FixtureType fixtureType) {
        ArrayList list = new ArrayList<>();
        for (Unit unit : (ArrayList<Unit>) getUnits()) {
            if (fixtureType == FixtureType.FixtureTypeGateway && unit.mode.isGateway()) {
                list.add(unit);
                continue;
            }
            if (unit.mode.type == fixtureType) {
                list.add(unit);
            }
        }
        return list;
    }

    /**
     * Ids of 0 or below return null.
     */
    public final Controller findEvent(int eventId) {
        if (eventId > 0) {
            for (Controller event : (ArrayList<Controller>) getEvents()) {
                if (event.index == eventId) {
                    return event;
                }
            }
        }
        return null;
    }

    /**
     * The type becomes Unknown first, so onExport neither writes nor syncs this
     * network while it is being torn down. The directory is deleted last.
     */
    public final void remove() {
        setType(NetworkType.NetworkTypeUnknown);
        disconnect();
        controller.reset();
        Domain domain = this.domain;
        boolean removed;
        synchronized (domain.networks) {
            if (domain.networks.contains(this)) {
                domain.networks.remove(this);
                removed = true;
            } else {
                removed = false;
            }
        }
        if (removed) {
            domain.saveNetworks();
        }
        if (this == domain.selectedNetwork) {
            domain.casa.ui.switchNetwork(null, true);
        }
        dispatchToListeners(30, this);
        UiUtils.deleteRecursively(getDirectory());
    }

    /**
     * Demo networks grant every role; others need Loaded status and either the login role or the
     * site role to include the required one.
     */
    public final boolean hasRole(KeyRole requiredRole) {
        return type == NetworkType.NetworkTypeDemo || status == NetworkStatus.NetworkStatusLoaded && (role.includes(requiredRole) || getSiteRole().includes(requiredRole));
    }

    public final ArrayList getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /**
     * Removing an event whose id is above nextEventId raises the counter to it, so allocation
     * continues after it: with counter 3, removing event 7 makes 8 the next id tried.
     */
    public final void removeEvent(Controller event, boolean notify) {
        boolean removed;
        synchronized (events) {
            if (event != null && events.contains(event)) {
                events.remove(event);
                removed = true;
            } else {
                removed = false;
            }
        }
        if (removed) {
            synchronized (idLock) {
                int currentNextId = this.nextEventId;
                int eventId = event.index;
                if (currentNextId < eventId) {
                    this.nextEventId = eventId;
                }
            }
            if (notify) {
                notifyChanged();
            }
        }
    }

    /** Editing the network's units needs the manager role. */
    public final boolean isEditable() {
        return hasRole(KeyRole.RoleManager);
    }

    /** Access to a locked unit is the access that editing needs. */
    public final boolean hasAccess() {
        return isEditable();
    }

    public final boolean isReady() {
        return isAccessible();
    }

    /**
     * False while loading or not found; otherwise the type's ordinal decides: 0, 2, 3 and 5 are
     * accessible, 1 only once loaded, and any other ordinal is not.
     */
    public final boolean isAccessible() {
        NetworkStatus currentStatus = status;
        if (currentStatus != NetworkStatus.NetworkStatusNotFound && currentStatus != NetworkStatus.NetworkStatusLoading) {
            int ordinal = type.ordinal();
            if (ordinal != 0) {
                if (ordinal == 1) {
                    return status == NetworkStatus.NetworkStatusLoaded;
                }
                if (ordinal != 2 && ordinal != 3 && ordinal != 5) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final void setColor(float first, float second) {
        controller.setColor(first, second, null);
    }

    public final void setVertical(float value) {
        // The value is converted with toLevel and sent as saturation.
        float level = UiUtils.toLevel(value);
        controller.setSaturation(level, null);
    }

    /**
     * Writes config.plist and decides on a sync, on the handler thread. Demo networks, placeId 0
     * and the Unknown type write nothing and answer false. Otherwise a changed network with
     * manager rights syncs and finishSync answers block; an unchanged one answers true, a changed
     * one without manager rights false.
     */
    public final void onExport(BoolListener block) {
        // The due time is cleared before the thread check, so a call that is re-posted leaves it
        // reset too.
        exportDueTime = 0L;
        if (Thread.currentThread() != ThrottledUpdater.handler.getLooper().getThread()) {
            DeviceLog.debug(this + " forced to run onExport in handler thread");
            ThrottledUpdater.handler.post(new RunnableTask(this, 1, block));
            return;
        }
        lastExportTime = System.currentTimeMillis();
        if (!isDemo() && placeId != 0 && type != NetworkType.NetworkTypeUnknown) {
            DeviceLog.debug(this + " onExport");
            JSONObject object = exportLocal();
            File file = new File(getDirectory(), "config.plist");
            if (!domain.closing) {
                UiUtils.writeJson(file, object);
            }
            if (changed && hasRole(KeyRole.RoleManager)) {
                // A set pro flag becomes isProEdited before the sync, so the uploaded parameters
                // carry that mark instead.
                if (isPro()) {
                    setParameter(Boolean.FALSE, "isPro");
                    setParameter(Boolean.TRUE, "isProEdited");
                }
                synchronize(block);
            } else if (block != null) {
                block.onChanged(!changed);
            }
            return;
        }
        if (block != null) {
            block.onChanged(false);
        }
    }

    /**
     * Removes a scene and the references to it held by unit controls, switch configurations, unit
     * parameters, current scene ids and DALI gateway scopes; the other scenes are told through
     * onMemberAdded, and events lose their entry pointing at it.
     */
    public final void removeScene(Scene scene, boolean notify) {
        if (scene != null) {
            boolean contains;
            synchronized (scenes) {
                contains = scenes.contains(scene);
            }
            if (contains) {
                synchronized (scenes) {
                    scenes.remove(scene);
                }
                // As in removeEvent, a removed id above nextSceneId raises the counter to it.
                synchronized (idLock) {
                    int currentNextId = this.nextSceneId;
                    int sceneId = scene.sceneId;
                    if (currentNextId < sceneId) {
                        this.nextSceneId = sceneId;
                    }
                }
                if (notify) {
                    dispatchToListeners(23, scene);
                }
                for (Unit unit : (ArrayList<Unit>) getUnits()) {
                    ControlAction smartSwitch = unit.smartSwitch;
                    boolean unitChanged = smartSwitch != null && smartSwitch.removeScene(scene);
                    IndexedSlot[] pushButtons = unit.pushButtons;
                    int length = pushButtons.length;
                    for (int i = 0; i < length; i++) {
                        ControlAction button = pushButtons[i];
                        if (button != null && button.removeScene(scene)) {
                            unitChanged = true;
                        }
                    }
                    ControlAction rotary = unit.rotarySwitch;
                    if (rotary != null && rotary.removeScene(scene)) {
                        unitChanged = true;
                    }
                    ControlAction presence = unit.presenceSensor;
                    if (presence != null && presence.removeScene(scene)) {
                        unitChanged = true;
                    }
                    SwitchConfig switchConfig = unit.switchConfig;
                    if (switchConfig != null && switchConfig.detachListener(scene)) {
                        unitChanged = true;
                    }
                    // Scene-typed parameters holding this id are given ""; a true result counts as
                    // a change to the unit.
                    if (unit.setParameterValue(ParameterValueType.ParameterValueTypeScene, scene.sceneId, "")) {
                        unitChanged = true;
                    }
                    if (unit.sceneId == scene.sceneId) {
                        unit.sceneId = 0;
                        unitChanged = true;
                    }
                    DaliGateway gateway = unit.getDaliGateway();
                    if (gateway != null) {
                        Scene gatewayScene = gateway.currentScope();
                        if (gatewayScene != null && gatewayScene.sceneId == scene.sceneId) {
                            gateway.setControlScope(null);
                            unitChanged = true;
                        }
                    }
                    if (unitChanged) {
                        unit.markChanged(true, false);
                    }
                }
                for (Scene other : (ArrayList<Scene>) getScenes()) {
                    other.onMemberAdded(scene);
                }
                // In each event only the first entry pointing at the scene is removed; the event's
                // revision is raised, and at 2000 the network moves to a new generation.
                for (Controller event : (ArrayList<Controller>) getEvents()) {
                    boolean removed;
                    synchronized (event.entries) {
                        Iterator iterator = event.entries.iterator();
                        int index = 0;
                        while (true) {
                            if (iterator.hasNext()) {
                                if (((SceneRef) iterator.next()).scene != scene) {
                                    index++;
                                    continue;
                                }
                            } else {
                                index = -1;
                            }
                            if (index != -1) {
                                event.entries.remove(index);
                                removed = true;
                            } else {
                                removed = false;
                            }
                            break;
                        }
                    }
                    if (removed) {
                        if (++event.revision >= 2000) {
                            event.owner.bumpGeneration();
                        }
                        event.owner.notifyChanged();
                    }
                }
                if (notify) {
                    notifyChanged();
                }
            }
        }
    }

    /**
     * A JSON error leaves a profile's object partly filled, but it is still added.
     */
    public final JSONArray exportCircadianProfiles() {
        JSONArray array = new JSONArray();
        for (CircadianProfile profile : (ArrayList<CircadianProfile>) getCircadianProfiles()) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", profile.id);
                object.put("revision", profile.rev);
                object.put("name", profile.name);
                object.put("graph", profile.graph.toJson());
            } catch (JSONException e) {}
            array.put(object);
        }
        return array;
    }

    /**
     * Removes a unit and detaches it from photo controls, scenes, other units' switches, buttons,
     * rotary switches, linked sensors and parameters, then from the grid and the unit details
     * cache, reporting event 9.
     */
    public final void removeUnit(Unit unit) {
        if (unit != null) {
            boolean contains;
            synchronized (units) {
                contains = units.contains(unit);
            }
            if (contains) {
                Iterator iterator = getPhotos().iterator();
                while (iterator.hasNext()) {
                    for (Subscription control : (ArrayList<Subscription>) ((Photo) iterator.next()).copyControls()) {
                        if (control.target == unit) {
                            control.unsubscribe();
                        }
                    }
                }
                for (Scene scene : (ArrayList<Scene>) getSortedScenes()) {
                    scene.onMemberRemoved(unit);
                }
                synchronized (units) {
                    units.remove(unit);
                }
                // As with scenes, a removed id above nextUnitId raises the counter, but only for
                // ids below the grade's limit of 250 or 127.
                synchronized (this.idLock) {
                    int currentNextId = this.nextUnitId;
                    int deviceId = unit.deviceId;
                    if (currentNextId < deviceId && deviceId < (grade == FirmwareGrade.FirmwareGradeExtended ? 250 : 127)) {
                        this.nextUnitId = deviceId;
                    }
                }
                for (Unit other : (ArrayList<Unit>) getUnits()) {
                    SwitchConfig switchConfig = other.switchConfig;
                    boolean unitChanged = switchConfig != null && switchConfig.detachListener(unit);
                    IndexedSlot[] pushButtons = other.pushButtons;
                    int length = pushButtons.length;
                    for (int i = 0; i < length; i++) {
                        ControlAction button = pushButtons[i];
                        if (button != null && button.unit == unit) {
                            button.unit = null;
                            unitChanged = true;
                        }
                    }
                    ControlAction rotary = other.rotarySwitch;
                    if (rotary != null && rotary.unit == unit) {
                        rotary.unit = null;
                        unitChanged = true;
                    }
                    int linkedSensor = other.linkedSensor;
                    int deviceId = unit.deviceId;
                    if (linkedSensor == deviceId) {
                        other.linkedSensor = 0;
                        unitChanged = true;
                    }
                    if (other.setParameterValue(ParameterValueType.ParameterValueTypeUnit, deviceId, "")) {
                        unitChanged = true;
                    }
                    if (unitChanged) {
                        other.markChanged(true, false);
                    }
                }
                if (unit.mode.isDaliDevice()) {
                    Cell cell = grid.findByUnit(unit);
                    if (cell != null) {
                        cell.removeFromParent(true);
                    }
                    updateAllUnitsCell(-1, true);
                    updateNearbyCell(-1, true);
                }
                // The unit details entry leaves the memory cache and its file is deleted; a
                // failing delete is ignored.
                Casa activity = domain.casa;
                String cacheKey = UnitDetails.getUnitKey(unit);
                HashMap cache = UnitDetails.cache;
                if (cache != null && cacheKey != null) {
                    cache.remove(cacheKey);
                }
                File file = UnitDetails.getFile(activity, cacheKey);
                DeviceLog.debug("UnitDetails: ERASE UnitDetails CACHE FILE: " + file);
                if (file != null) {
                    try {
                        file.delete();
                    } catch (Exception e) {}
                }
                dispatchToListeners(9, unit);
                notifyChanged();
            }
        }
    }

    public final void turnOff() {
        controller.setLevel(0.0F, null);
    }

    /**
     * The local export with each unit's runtime state added and every secret masked through
     * maskValue, plus the controller's diagnostics under runtime; returns null on a JSON error.
     */
    public final JSONObject exportDiagnostic() {
        try {
            JSONObject object = exportLocal();
            JSONArray unitArray = object.optJSONArray("units");
            if (unitArray != null) {
                int length = unitArray.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        JSONObject unitObject = unitArray.optJSONObject(i);
                        if (unitObject != null) {
                            Unit unit = findUnit(unitObject.optInt("deviceID"));
                            if (unit != null) {
                                unit.writeRuntime(unitObject);
                            }
                            maskValue("securityKey", unitObject);
                        }
                    }
                }
            }
            maskValue("visitorKey", object);
            maskValue("managerKey", object);
            maskValue("guestPassword", object);
            maskValue("managerPassword", object);
            maskValue("loginPassword", object);
            maskValue("session", object);
            maskValue("keyStore", object);
            maskValue("keyStorePending", object);
            object.put("runtime", controller.buildDiagnostics());
            return object;
        } catch (JSONException e) {
            DeviceLog.error(this + " exportDiagnostic " + e, e);
            return null;
        }
    }

    /**
     * Logs the scheduler's tasks, one line each with its next run time and label; "* " marks the
     * active task and "> " the pending one.
     */
    public final void showMaintenance() {
        NetworkScheduler current = maintenance;
        if (current == null) {
            logNetworkMessage(this, "NetworkMaintenance is disabled");
            return;
        }
        StringBuilder builder = new StringBuilder();
        ArrayList tasks = current.tasks;
        if (tasks != null && tasks.size() != 0) {
            PeriodicTask currentTask = current.activeTask;
            PeriodicTask nextTask = current.pendingTasks;
            ArrayList list;
            synchronized (current.tasks) {
                list = new ArrayList<>(current.tasks);
            }
            for (PeriodicTask task : (ArrayList<PeriodicTask>) list) {
                builder.append(task == currentTask ? "\n* " : "\n  ");
                builder.append(task == nextTask ? "> " : "  ");
                builder.append(" T=");
                builder.append(new Date(task.nextRun));
                builder.append(" -- ");
                builder.append(task.label);
            }
        } else {
            builder.append("MT: No tasks");
        }
        logNetworkMessage(current.host, builder.toString());
    }

    /**
     * Writes each event with both the older scenes id list and the full targets; a reference
     * without a scene writes id 0. A JSON error leaves that event's object partial, but it is
     * still added.
     */
    public final JSONArray exportEvents() {
        JSONArray array = new JSONArray();
        for (Controller event : (ArrayList<Controller>) getEvents()) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", event.index);
                object.put("siteid", event.siteId);
                object.put("enabled", event.enabled);
                object.put("overridePresence", event.autoResume);
                object.put("revision", event.revision);
                if (event.eventType != null) {
                    object.put("type", event.eventType.ordinal());
                }
                DateTimeSchedule startTime = event.primaryLevel;
                if (startTime != null) {
                    object.put("startTime", startTime.toJson());
                }
                DateTimeSchedule endTime = event.secondaryLevel;
                if (endTime != null) {
                    object.put("endTime", endTime.toJson());
                }
                object.put("duration", event.offset);
                object.put("fadeTime", event.curve);
                JSONArray sceneIds = new JSONArray();
                JSONArray targets = new JSONArray();
                for (SceneRef ref : (ArrayList<SceneRef>) event.getEntries()) {
                    Scene scene = ref.scene;
                    sceneIds.put(scene != null ? scene.sceneId : 0);
                    targets.put(ref.toJson());
                }
                object.put("scenes", sceneIds);
                object.put("targets", targets);
                JSONObject eventParameters = event.settings;
                if (eventParameters != null) {
                    object.put("parameters", eventParameters);
                }
            } catch (JSONException e) {
                DeviceLog.error(event + " export: " + e, e);
            }
            array.put(object);
        }
        return array;
    }

    /**
     * With the role held, callback hears true unless something intervenes; without it, a password
     * prompt follows. On extended grade with the Bluetooth connector in state 2, a restore-access
     * alert is shown instead; on the selected network whose configuration is in conflict state 3,
     * the conflict resolver starts instead.
     */
    public final void requireRole(KeyRole requiredRole, DoneCallback callback) {
        if (hasRole(requiredRole)) {
            BaseGateway session = controller.bluetoothController;
            FirmwareGrade firmwareGrade = grade;
            FirmwareGrade extended = FirmwareGrade.FirmwareGradeExtended;
            boolean restoreNeeded = firmwareGrade == extended && session != null && session.connector.connectionState == 2;
            Domain domain = this.domain;
            if (restoreNeeded) {
                if (firmwareGrade == extended && session != null && session.connector.connectionState == 2) {
                    UiUtils.showAlert(domain.casa, "RestoreAccess", 2131821895, 2131821894, 2131820677,
                            new NetworkDialogClickListener(this, callback, 1), 2131820638, new NetworkDialogClickListener(this, callback, 2));
                } else {
                    notifyLogin(callback, true);
                }
            } else {
                if (domain.selectedNetwork == this) {
                    NetworkConfiguration resolverSync = null;
                    NetworkConfiguration sync;
                    if (session != null) {
                        sync = session.configuration;
                    } else {
                        sync = null;
                    }
                    if (sync != null && sync.conflictState == 3) {
                        DeviceLog.debug(this + " start conflict resolver");
                        UI ui = domain.casa.ui;
                        // The resolver is kept in ui.scheduledTask and reused; its timer, created
                        // once, ticks every 500 ms from now.
                        if (ui.scheduledTask == null) {
                            ui.scheduledTask = new veldenia.ambi.pages.ConnectionController();
                        }
                        veldenia.ambi.pages.ConnectionController resolver = ui.scheduledTask;
                        resolver.reset();
                        resolver.network = this;
                        resolver.resultCallback = callback;
                        if ((Timer) resolver.timer == null) {
                            resolver.timer = new Timer();
                            app.tasks.DispatchTask task = new app.tasks.DispatchTask(9, resolver);
                            resolver.task = task;
                            ((Timer) resolver.timer).schedule(task, 0L, 500L);
                        }
                        Network2 resolverNetwork = (Network2) resolver.network;
                        if (resolverNetwork != null) {
                            BaseGateway resolverSession = resolverNetwork.controller.bluetoothController;
                            if (resolverSession != null) {
                                resolverSync = resolverSession.configuration;
                            }
                        }
                        // The conflict alert appears only when the resolver's network is still in
                        // conflict state 3.
                        if (resolverSync != null && resolverSync.conflictState == 3) {
                            resolver.alert = UiUtils.showAlert(resolver.getActivity(), "ConflictAlertOne", 2131821799, 2131821797,
                                    2131820719, new veldenia.ambi.pages.DialogClickHandler(0, resolver), 2131820676,
                                    new veldenia.ambi.pages.DialogClickListener(resolver, 0));
                        }
                        return;
                    }
                }
                notifyLogin(callback, true);
            }
        } else {
            askForPassword(false, requiredRole, 0, callback, false);
        }
    }

    /**
     * Writes the gateway only when both token and name are set, else returns an empty object; T1
     * and T2 are copied into the stored gatewayValues, which is created when missing.
     */
    public final JSONObject exportGateway() {
        JSONObject object = new JSONObject();
        try {
            if (UiUtils.isNotEmpty(gatewayToken) && UiUtils.isNotEmpty(gatewayName)) {
                object.put("token", gatewayToken);
                object.put("name", gatewayName);
                object.put("options", gatewayOptions);
                object.put("notify", gatewayNotify);
                if (gatewayValues == null) {
                    gatewayValues = new JSONObject();
                }
                gatewayValues.put("T1", gwT1);
                gatewayValues.put("T2", gwT2);
                object.put("values", gatewayValues);
            }
        } catch (JSONException e) {
            DeviceLog.error("failed exportGateway for network " + this, e);
        }
        return object;
    }

    /**
     * A loaded network answers true at once; otherwise a regular-grade Closed network asks for the
     * manager password and any other for the user password.
     */
    public final void login(DoneCallback callback) {
        if (isLoaded()) {
            notifyLogin(callback, true);
        } else {
            askForPassword(false, grade == FirmwareGrade.FirmwareGradeRegular && type == NetworkType.NetworkTypeClosed ? KeyRole.RoleManager : KeyRole.RoleUser, 0,
                    callback, false);
        }
    }

    /**
     * Sorted photos, with negative positions written as 0.
     */
    public final JSONArray exportPhotos() {
        JSONArray array = new JSONArray();
        for (Photo photo : (ArrayList<Photo>) getSortedPhotos()) {
            JSONObject object = new JSONObject();
            try {
                RoomPhoto photoImage = photo.key;
                if (photoImage != null) {
                    object.put("image", photoImage.roomCode);
                }
                object.put("position", Math.max(photo.index, 0));
                object.put("height", photo.scale);
                object.put("controls", photo.exportControls());
                object.put("name", photo.label);
            } catch (JSONException e) {
                DeviceLog.error("failed to export photo " + photo, e);
            }
            array.put(object);
        }
        return array;
    }

    /**
     * Drops the connection and runtime state and stops the sync; waiting listeners are discarded
     * without an answer.
     */
    public final void reset() {
        disconnect();
        controller.reset();
        resetRuntimeState(false);
        syncState = 1;
        synchronized (syncBlocks) {
            syncBlocks.clear();
        }
        refreshPending = false;
        refreshCount = 0;
    }

    public final void setTemperature(float value) {
        float level = UiUtils.toLevel(value);
        controller.setWhiteColorBalance(level, null);
    }

    /**
     * The file form: the public fields plus session, password, key stores, key id, role, status
     * and the image list as id and name pairs, the layout importImages reads.
     */
    public final JSONObject exportLocal() {
        JSONObject object = exportPublicFields(false);
        try {
            object.put("session", session);
            object.put("loginPassword", loginPassword);
            // The stores written here replace the keyStore entry from exportPublicFields, so the
            // pending and current stores are both kept under their own keys.
            KeyStore pending = pendingKeyStore;
            if (pending != null) {
                object.put("keyStorePending", pending.toJson());
            }
            KeyStore store = keyStore;
            if (store != null) {
                object.put("keyStore", store.toJson());
            }
            object.put("keyID", keyId);
            object.put("role", role.ordinal());
            NetworkStatus currentStatus = status;
            if (currentStatus != null) {
                object.put("status", currentStatus.ordinal());
            }
            object.put("sequence", sequence);
            object.put("lastSyncTime", lastSyncTime);
            object.put("lastUpdateNotify", lastUpdateNotify);
            JSONArray array = new JSONArray();
            for (RoomPhoto entry : (ArrayList<RoomPhoto>) getImages()) {
                array.put(entry.placeId);
                array.put(entry.roomCode);
            }
            object.put("images", array);
        } catch (JSONException e) {
            DeviceLog.error("failed to export network " + this, e);
        }
        return object;
    }

    /**
     * Starts generation newGeneration: all id counters go to 0, the settings count to 1, and the
     * revisions of units, scenes, events and profiles to 1, then the network is marked changed. It
     * runs under idLock, which the allocators already hold when they call it.
     */
    public final void resetIds(int newGeneration) {
        synchronized (idLock) {
            nextEventId = 0;
            nextSceneId = 0;
            nextUnitId = 0;
            nextControlId = 0;
            nextGroupId = 0;
            nextProfileId = 0;
            generation = newGeneration;
            NetworkSettings networkSettings = this.settings;
            if (networkSettings != null && 1 != networkSettings.count) {
                networkSettings.count = 1;
                ((Network2) networkSettings.target).notifyChanged();
            }
            // Only units whose revision actually changes are marked changed.
            for (Unit unit : (ArrayList<Unit>) getSortedUnits()) {
                if (1 != unit.revision) {
                    unit.revision = 1;
                    unit.markChanged(false, false);
                }
            }
            Iterator sceneIterator = getSortedScenes().iterator();
            while (sceneIterator.hasNext()) {
                ((Scene) sceneIterator.next()).revision = 1;
            }
            Iterator eventIterator = getEvents().iterator();
            while (eventIterator.hasNext()) {
                ((Controller) eventIterator.next()).revision = 1;
            }
            Iterator profileIterator = getCircadianProfiles().iterator();
            while (profileIterator.hasNext()) {
                ((CircadianProfile) profileIterator.next()).rev = 1;
            }
        }
        notifyChanged();
    }

    /**
     * The form shared with the cloud; full is passed on to units and scenes. A JSON error stops
     * the export partway and returns what was written.
     */
    public final JSONObject exportPublicFields(boolean full) {
        JSONObject object = new JSONObject();
        try {
            object.put("formatVersion", 1);
            object.put("changed", changed);
            object.put("id", id);
            object.put("uuid", uuid);
            object.put("gateway", exportGateway());
            object.put("mode", mode.ordinal());
            object.put("grade", grade.ordinal());
            object.put("channels", channels);
            object.put("revision", revision);
            object.put("generation", generation);
            NetworkType networkType = type;
            if (networkType != null) {
                object.put("type", networkType.ordinal());
            }
            synchronized (idLock) {
                object.put("nextSceneID", nextSceneId);
                object.put("nextUnitID", nextUnitId);
                object.put("nextEventID", nextEventId);
                object.put("nextControlID", nextControlId);
                object.put("nextGroupID", nextGroupId);
            }
            object.put("protocolVersion", protocolVersion);
            object.put("visitorKey", UiUtils.toHex(visitorKey));
            object.put("managerKey", UiUtils.toHex(managerKey));
            object.put("name", name);
            RoomPhoto networkImage = image;
            String imageName;
            if (networkImage == null || (imageName = networkImage.roomCode) == null) {
                imageName = "";
            }
            object.put("image", imageName);
            object.put("email", email);
            object.put("hueMAC", hueMac);
            object.put("hueUsername", hueUsername);
            object.put("guestPassword", guestPassword);
            object.put("managerPassword", managerPassword);
            TimeZone zone = timeZone;
            if (zone != null) {
                object.put("timeZone", zone.getID());
            }
            object.put("latitude", latitude);
            object.put("longitude", longitude);
            object.put("units", exportUnits(full));
            object.put("grid", grid.toJson());
            object.put("photos", exportPhotos());
            JSONArray array = new JSONArray();
            for (Scene scene : (ArrayList<Scene>) getSortedScenes()) {
                array.put(scene.toJson(full));
            }
            object.put("scenes", array);
            object.put("events", exportEvents());
            object.put("circadianProfiles", exportCircadianProfiles());
            object.put("nearbyEnabled", nearbyEnabled);
            object.put("allowPrototypes", allowPrototypes);
            NetworkSettings networkSettings = this.settings;
            if (networkSettings != null) {
                object.put("settings", networkSettings.exportJSON());
            }
            SiteGroup currentSite = this.site;
            if (currentSite != null) {
                object.put("site", currentSite.siteId);
            } else {
                String storedSiteId = siteId;
                if (storedSiteId != null) {
                    object.put("site", storedSiteId);
                }
            }
            // A pending key store is exported in place of the current one.
            KeyStore store = pendingKeyStore;
            if (store == null) {
                store = keyStore;
            }
            if (store != null) {
                object.put("keyStore", store.toJson());
            }
            // lastSyncRole is left out while it is Denied.
            KeyRole syncRole = lastSyncRole;
            if (syncRole != KeyRole.RoleDenied) {
                object.put("lastSyncRole", syncRole.ordinal());
            }
            ControllerSettings options = security;
            if (options != null) {
                object.put("securityOptions", options.toJson());
            }
            object.put("externalBridgeURL", externalBridgeUrl);
            object.put("externalBridgeEnabled", externalBridgeEnabled);
            object.put("gwT1", gwT1);
            object.put("gwT2", gwT2);
            JSONObject networkParameters = this.parameters;
            if (networkParameters != null) {
                object.put("parameters", networkParameters);
            }
        } catch (JSONException e) {
            DeviceLog.error("failed exportPublic for network " + this, e);
        }
        return object;
    }

    /**
     * Shows an email dialog, prefilled when defaultEmail is not empty; DialogClickListener4
     * handles the confirm button and NetworkDialogClickListener kind 8 the other one.
     */
    public final void resetPasswordWithEmail(String defaultEmail) {
        Domain domain = this.domain;
        View view = domain.casa.getLayoutInflater().inflate(2131492942, null);
        TextInputEditText emailInput = (TextInputEditText) view.findViewById(2131297361);
        if (!TextUtils.isEmpty(defaultEmail)) {
            emailInput.setText(defaultEmail);
        }
        veldenia.ambi.pages.DialogClickListener4 resetAction = new veldenia.ambi.pages.DialogClickListener4(this, emailInput);
        NetworkDialogClickListener otherAction = new NetworkDialogClickListener(this, 8);
        ShapedDialogBuilder builder = UiUtils.createDialog(domain.casa, 2131821659, null, 2131821645, null, 2131820677, resetAction, 2131820638, otherAction);
        builder.setView(view);
        UiUtils.showDialog(domain.casa, "resetPasswordWithEmail", builder, true);
    }

    /**
     * Sorted units, skipping pending ones; a unit without a uuid gets a random one here, and it
     * stays on the unit.
     */
    public final JSONArray exportUnits(boolean full) {
        JSONArray array = new JSONArray();
        for (Unit unit : (ArrayList<Unit>) getSortedUnits()) {
            if (unit.pending) {
                continue;
            }
            IndexedSlot[] pushButtons = unit.pushButtons;
            JSONObject object = new JSONObject();
            try {
                RoomPhoto unitImage = unit.profile;
                if (unitImage != null) {
                    object.put("image", unitImage.roomCode);
                }
                object.put("deviceID", unit.deviceId);
                if (unit.uuid == null) {
                    unit.uuid = UUID.randomUUID().toString();
                }
                object.put("uuid", unit.uuid);
                object.put("hueID", unit.hueId);
                object.put("groupID", unit.groupId);
                object.put("configRevision", unit.configRevision);
                object.put("revision", unit.revision);
                object.put("firmware", unit.firmware);
                MacAddress address = unit.address;
                if (address != null) {
                    object.put("address", address.toString());
                }
                object.put("cpu", unit.cpuType.ordinal());
                // promoteTemplate runs before type is read, so the exported type follows it.
                unit.promoteTemplate();
                object.put("type", unit.type);
                object.put("appearance", unit.appearance);
                int position = unit.position;
                int startupMode = 0;
                object.put("position", Math.max(position, 0));
                // The name falls back from the custom name to the template's model, then to the
                // type's model.
                String customName = unit.customName;
                if (customName != null) {
                    object.put("name", customName);
                } else {
                    Fixture customType = unit.template;
                    object.put("name", customType != null ? customType.model : unit.mode.model);
                }
                String securityKey = unit.securityKey;
                if (securityKey != null) {
                    object.put("securityKey", securityKey);
                }
                object.put("modes", unit.exportModes(full));
                SmartSwitchControl smartSwitch = unit.smartSwitch;
                if (smartSwitch != null) {
                    object.put("smartSwitch", smartSwitch.toJson());
                }
                // Buttons are keyed pushButton, pushButton2, pushButton3 and so on for indexes 0,
                // 1, 2; empty slots are skipped.
                for (int i = 0; i < pushButtons.length; i++) {
                    if (pushButtons[i] != null) {
                        object.put(new StringBuilder().append("pushButton")
                                .append(i > 0 ? (Object) Integer.valueOf(i + 1) : "").toString(), pushButtons[i].toJson());
                    }
                }
                object.put("pushButtonToggleDisabled", unit.pushButtonToggleDisabled);
                ControlAction rotary = unit.rotarySwitch;
                if (rotary != null) {
                    object.put("rotarySwitch", rotary.toJson());
                }
                ControlAction presence = unit.presenceSensor;
                if (presence != null) {
                    object.put("presenceSensor", presence.toJson());
                }
                SwitchConfig switchConfig = unit.switchConfig;
                if (switchConfig != null) {
                    object.put("switchConfig", switchConfig.export(full));
                }
                SensorSettings daylightSensor = unit.daylightSensor;
                if (daylightSensor != null) {
                    object.put("daylightSensor", daylightSensor.toJson());
                }
                object.put("linkedSensor", unit.linkedSensor);
                object.put("gain", unit.gain);
                // The Scene startup mode is written as 0; other modes are written as their
                // ordinal.
                UnitStartupMode unitStartupMode = unit.startupMode;
                if (unitStartupMode != UnitStartupMode.UnitStartupModeScene) {
                    startupMode = unitStartupMode.ordinal();
                }
                object.put("startupMode", startupMode);
                object.put("minOnLevel", unit.startupMinLevel);
                object.put("minLevel", unit.minLevel);
                object.put("maxLevel", unit.maxLevel);
                object.put("behaviour", unit.behaviour.ordinal());
                object.put("timeout", unit.timeout);
                Beacon beacon = unit.beacon;
                if (beacon != null) {
                    object.put("beacon", beacon.toJson());
                }
                object.put("parameters", unit.exportParameters());
                object.put("labels", unit.exportLabels());
                JSONObject unitSettings = unit.settings;
                if (unitSettings != null) {
                    object.put("settings", unitSettings);
                }
                DaliGateway gateway = unit.getDaliGateway();
                if (gateway != null) {
                    object.put("daliGateway", gateway.toJson());
                }
            } catch (JSONException e) {
                DeviceLog.error("failed exporting unit " + unit, e);
            }
            array.put(object);
        }
        return array;
    }

    /**
     * Requests network/password/<id> with a GET; CallbackAdapter kind 25 handles the answer for
     * callback.
     */
    public final void resetPasswordWithNetwork(DoneCallback callback) {
        CloudConnector cloud = this.domain.cloudConnector;
        CallbackAdapter pageCallback = new CallbackAdapter(this, 25, callback);
        cloud.requestInFlight = true;
        String path = "network/password/" + id;
        cloud.request(path, ErrorLog.concat("resetPasswordWithNetwork ", path, ": "), null, false, "GET", null, 0, pageCallback);
    }

    /**
     * Finds the first control of any unit that uses the action id, checking per unit the smart
     * switch, then push buttons in order, then the rotary switch, then the presence sensor; null
     * when none does.
     */
    public final ControlAction findButtonConfig(int sceneId) {
        Iterator iterator = getUnits().iterator();
        ControlAction found;
        units: do {
            boolean hasNext = iterator.hasNext();
            found = null;
            if (!hasNext) {
                return found;
            }
            Unit unit = (Unit) iterator.next();
            ControlAction smartSwitch = unit.smartSwitch;
            if (smartSwitch != null && smartSwitch.hasActionId(sceneId)) {
                found = unit.smartSwitch;
            } else {
                IndexedSlot[] pushButtons = unit.pushButtons;
                if (pushButtons != null) {
                    int length = pushButtons.length;
                    for (int i = 0; i < length; i++) {
                        ControlAction button = pushButtons[i];
                        if (button != null && button.hasActionId(sceneId)) {
                            found = button;
                            // The labeled continue jumps to the loop test, which ends the search
                            // because found is set.
                            continue units;
                        }
                    }
                }
                ControlAction rotary = unit.rotarySwitch;
                if (rotary != null && rotary.hasActionId(sceneId)) {
                    found = unit.rotarySwitch;
                } else {
                    ControlAction presence = unit.presenceSensor;
                    if (presence != null && presence.hasActionId(sceneId)) {
                        found = unit.presenceSensor;
                    }
                }
            }
        } while (found == null);
        return found;
    }

    /**
     * Forgets what came from the cloud: image entries are deleted, the network becomes not found
     * and of Unknown type, credentials, keys and id are cleared, and the lists emptied. With the
     * type now Unknown, the onExport call writes no file.
     */
    public final void resetToNotFound() {
        DeviceLog.debug(this + " resetToNotFound");
        disconnect();
        controller.reset();
        for (RoomPhoto entry : (ArrayList<RoomPhoto>) getImages()) {
            entry.delete2();
        }
        status = NetworkStatus.NetworkStatusNotFound;
        type = NetworkType.NetworkTypeUnknown;
        session = null;
        loginPassword = null;
        visitorKey = null;
        managerKey = null;
        id = null;
        guestPassword = null;
        synchronized (units) {
            units.clear();
        }
        synchronized (photos) {
            photos.clear();
        }
        synchronized (scenes) {
            scenes.clear();
        }
        synchronized (events) {
            events.clear();
        }
        synchronized (images) {
            images.clear();
        }
        onExport(null);
    }

    @Override
    public final String toString() {
        // Includes the site name when the site is resolved; the session is masked and the password
        // shown only as stars.
        String pointer = Integer.toHexString(hashCode());
        SiteGroup currentSite = this.site;
        String siteName = currentSite != null ? currentSite.siteName : null;
        return "Network(ptr=" + pointer + ", id=" + id + ", uuid=" + uuid + ", huemac=" + hueMac + ", type=" + type + ", role="
                + role + ", keyID=" + keyId + ", online=" + controller.isOnline() + ", name=" + name + ", status=" + status + ", session="
                + (session != null ? "*****" : null) + ", pw=*****, sid=" + siteId + ", site=" + siteName + ", changed=" + changed;
    }

    /**
     * Finds the domain's site with siteId, leaving site null when none matches. A site that grants
     * Denied is dropped through setSite(null, false), which also stores "" as siteId and schedules
     * an export.
     */
    public final void resolveSite() {
        this.site = null;
        String storedSiteId = siteId;
        if (storedSiteId != null && !storedSiteId.isEmpty()) {
            String wantedId = siteId;
            Iterator iterator = domain.getSites().iterator();
            while (true) {
                SiteGroup candidate;
                if (iterator.hasNext()) {
                    candidate = (SiteGroup) iterator.next();
                    if (!Objects.equals(candidate.siteId, wantedId)) {
                        continue;
                    }
                } else {
                    candidate = null;
                }
                this.site = candidate;
                break;
            }
        }
        SiteGroup currentSite = this.site;
        if (currentSite != null && currentSite.getRole() == KeyRole.RoleDenied) {
            setSite(null, false);
        }
    }

    /**
     * Clears each unit's live state and deactivates scenes; with refresh, units that have a
     * context are told, and each scene that was active sends event 21.
     */
    public final void resetRuntimeState(boolean refresh) {
        for (Unit unit : (ArrayList<Unit>) getUnits()) {
            unit.online = false;
            unit.connectionFlags = 0;
            unit.sceneId = 0;
            unit.state = null;
            unit.errorCount = 0;
            if (refresh && unit.context != null) {
                unit.notifyStateChanged();
            }
        }
        for (Scene scene : (ArrayList<Scene>) getScenes()) {
            if (refresh) {
                if (scene.active) {
                    scene.active = false;
                    scene.domain.postEvent(21, scene);
                }
                continue;
            }
            scene.active = false;
        }
    }

    public final void turnOn() {
        controller.turnOn(null);
    }

    /**
     * Picks the gateway image index: 1 without a token, 3 when the token equals the domain's
     * session tag, 4 or 5 when MappingFunction kind 23 or 24 accepts its parts, and 2 otherwise.
     */
    public final int gatewayImageIndex() {
        String token = gatewayToken;
        if (token != null && !token.isEmpty()) {
            if (Objects.equals(domain.sessionTag, gatewayToken)) {
                return 3;
            }
            if (matchGatewayToken(new MappingFunction(23))) {
                return 4;
            }
            if (matchGatewayToken(new MappingFunction(24))) {
                return 5;
            }
            return 2;
        }
        return 1;
    }

    /**
     * Only a GATT connection is closed, through a SessionTask posted on the connector's background
     * handler or, without one, the main handler; otherwise the callback hears false.
     */
    public final void closeConnection(DoneCallback callback) {
        BaseGateway session = controller.bluetoothController;
        if (session != null) {
            BtDeviceConnection peer = session.device;
            if (peer instanceof GattConnection) {
                Handler sessionHandler = session.connector.backgroundHandler;
                (sessionHandler != null ? sessionHandler : ThrottledUpdater.handler).post(new SessionTask(this, 17, callback));
                return;
            }
        }
        notifyLogin(callback, false);
    }

    /**
     * Searches every descendant of the grid for a group cell with the id; ids of 0 or below give
     * null.
     */
    public final Cell findGroupById(int groupId) {
        Cell root = this.grid;
        if (groupId > 0) {
            Iterator iterator = root.getDescendants().iterator();
            Cell cell;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                cell = (Cell) iterator.next();
            } while (cell.cellType != CellType.CellTypeGroup || groupId != cell.groupId);
            return cell;
        }
        return null;
    }

    /**
     * Starts a DALI scan of a unit and returns its log text. The scan starts only when the unit is
     * online, has a DALI bus whose role manager is idle, and is not a gateway; each refusal
     * returns the text with its reason, and scan results reach callback through a
     * MultiStateListener.
     */
    public final StringBuilder scanDaliUnit(Unit unit, ResultCallback callback) {
        StringBuilder builder = new StringBuilder("Scan DALI: ");
        builder.append((Object) unit);
        if (!unit.online) {
            return builder.append("; OFFLINE");
        }
        DaliBus bus = unit.getDaliBus();
        if (bus == null) {
            return builder.append("; no DALI");
        }
        if (!bus.isRoleManagerIdle()) {
            return builder.append("; not CONTROLLABLE");
        }
        Fixture unitType = unit.mode;
        if (unitType != null && unitType.isGateway()) {
            return builder.append("; DALI Gateway (not scanned)");
        }
        DaliScanner scanner = new DaliScanner(bus);
        scanner.aborted = false;
        scanner.listener = new MultiStateListener(this, callback, unit, 0);
        scanner.attachBus(bus);
        return builder;
    }

    /**
     * Unlike setVertical, the value goes to the controller without toLevel conversion.
     */
    public final void setSaturation(float value) {
        controller.setSaturation(value, null);
    }

    public final boolean hasGatewayOption(int option) {
        return (option & gatewayOptions) != 0;
    }

    /**
     * The scene id that addScene would hand out next, without taking it: the first id after
     * nextSceneId (wrapping from 255 to 1) that no scene uses, or 0 when all are taken.
     */
    public final int nextFreeSceneId() {
        synchronized (idLock) {
            int id = nextSceneId;
            for (int i = 0; i < 255; i++) {
                if (++id > 255) {
                    id = 1;
                }
                if (findScene(id) == null) {
                    return id;
                }
            }
        }
        return 0;
    }

    public final Scene findScene(int sceneId) {
        if (sceneId > 0) {
            for (Scene scene : (ArrayList<Scene>) getScenes()) {
                if (scene.sceneId == sceneId) {
                    return scene;
                }
            }
        }
        return null;
    }

    /**
     * Returns the listed entry with this name. Otherwise a name of 8 or more characters, treated
     * as a cloud image name, gets a new entry with the next negative id and schedules an export;
     * shorter or null names give null.
     */
    public final RoomPhoto findOrCreateImage(String imageName) {
        for (RoomPhoto entry : (ArrayList<RoomPhoto>) getImages()) {
            String entryName = entry.roomCode;
            if (entryName != null && entryName.equals(imageName)) {
                return entry;
            }
        }
        if (imageName != null && imageName.length() >= 8) {
            RoomPhoto entry = new RoomPhoto(this);
            entry.placeId = --sequence;
            entry.setRoomCode(imageName);
            schedule();
            synchronized (images) {
                images.add(entry);
                return entry;
            }
        }
        return null;
    }

    /**
     * A null uuid matches no scene.
     */
    public final Scene findSceneByUuid(String sceneUuid) {
        if (sceneUuid != null) {
            for (Scene scene : (ArrayList<Scene>) getScenes()) {
                if (Objects.equals(scene.uuid, sceneUuid)) {
                    return scene;
                }
            }
        }
        return null;
    }

    /**
     * Names match ignoring case, as in findUnitByName.
     */
    public final Scene findSceneByName(String sceneName) {
        for (Scene scene : (ArrayList<Scene>) getScenes()) {
            if (scene.name != null && scene.name.equalsIgnoreCase(sceneName)) {
                return scene;
            }
        }
        return null;
    }

    public final void setMode(int value) {
        controller.setFixtureMode(value, null);
    }

    public final ArrayList getImages() {
        synchronized (images) {
            return new ArrayList<>(images);
        }
    }

    public final ArrayList getSortedScenes() {
        return UiUtils.sorted(getScenes());
    }

    /**
     * The cloud answered that it no longer knows this network (resetToNotFound), so its gateway is
     * out of service and is not asked anything.
     */
    public final boolean isDecommissioned() {
        return status == NetworkStatus.NetworkStatusNotFound;
    }

    /**
     * Saves the local changes to the cloud; force marks the network changed first, so a sync runs
     * even when nothing was edited. done hears whether the sync succeeded.
     */
    public final void applyChanges(DoneCallback done, boolean force) {
        if (force) {
            changed = true;
        }
        synchronize(done == null ? null : done::onDone);
    }

    /**
     * Restores access: the connected unit is asked to authenticate this app with the network's
     * signature (the Bluetooth controller's update request). The outcome comes back to
     * ResultHandler, whose default kind bumps the key revision and answers the callback, or
     * offers to try again. Without a Bluetooth controller the callback hears false at once.
     */
    public final void notifyScenesAsync(DoneCallback callback) {
        BaseGateway session = controller.bluetoothController;
        if (session == null) {
            notifyLogin(callback, false);
            return;
        }
        session.onUpdate(new app.bluetooth.gatt.ResultHandler(this, 17, callback));
    }
}
