/*
 * Wraps the detail data of one unit and tracks two kinds of pending change: a write-back and a
 * commit that notifies the unit. syncChanges folds the data node's active state into both flags,
 * notifies the unit when a commit is pending, and asks scheduleWriteBack to queue a delayed
 * UnitTask. The static members share a lazily created cache map and a details directory under the
 * domain's data dir. getUnitKey builds the string key from an address and a network UUID.
 */
package app.model;

import model.Network2;

import app.device.Device;
import app.foreign.UnitTask;
import app.log.DeviceLog;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class UnitDetails {
    /**
     * Guards only the lazy creation of the map in getCache.
     */
    public static final Object lock = new Object();

    public static File directory;
    public static HashMap cache;

    public final Casa casa;
    public final String unitId;
    public final UnitDataNode details;

    public boolean pendingWrite;
    public boolean pendingCommit;
    public Unit unit;
    /**
     * Set once a write-back task is queued. While it is set, scheduleWriteBack clears the pending
     * state without queuing another task.
     */
    public boolean writeScheduled;

    /**
     * fromJson loads the stored data, then the node's dirty flag is cleared so the load itself is
     * not counted as a change.
     */
    public UnitDetails(String unitId, Unit unit, JSONObject data, Casa casa) {
        this.casa = casa;
        this.unitId = unitId;
        this.unit = unit;
        this.details = new UnitDataNode(this);
        this.details.fromJson(data);
        this.details.setDirty(false);
    }

    /**
     * A change exists when pendingWrite is set or the node is active. Both are cleared before the
     * task is queued, so later edits raise them again. The UnitTask goes to UiUtils.runDelayed
     * with a delay of 6000.
     */
    public final void scheduleWriteBack() {
        boolean changed = this.pendingWrite || this.details.isActive();
        if (changed) {
            this.pendingWrite = false;
            this.details.setDirty(false);
        }
        if (changed && !this.writeScheduled) {
            this.writeScheduled = true;
            MacAddress address = (this.unit != null) ? this.unit.address : null;
            DeviceLog.info(this + "request write-back: " + (address != null ? address.toHexString() : "-"));
            UnitTask task = new UnitTask(this, 1);
            UiUtils.runDelayed(6000, this.casa, task);
        }
    }

    /**
     * Only logs and clears flags; nothing is written here.
     */
    public final void commit() {
        if (this.pendingCommit || this.details.isActive()) {
            this.pendingCommit = false;
            DeviceLog.debug(this + "Commit back-end data changes");
            this.details.setDirty(false);
        }
    }

    public static Map getCache() {
        synchronized (lock) {
            if (cache == null) {
                cache = new HashMap();
            }
        }
        return cache;
    }

    /**
     * The directory is created on first use. Returns null if it could not be created or if id is
     * null; otherwise returns <details>/<id>.unit.
     */
    public static File getFile(Casa casa, String id) {
        if (directory == null) {
            ensureDirectory(casa);
        }
        return (directory != null && id != null) ? new File(directory, id + ".unit") : null;
    }

    /**
     * Accepts a ready key string, a Unit or a Device. The address hex string is followed by the
     * network UUID when a network is known: hex a1b2 on a network with uuid n1 gives a1b2n1. Any
     * other input, or a missing address, uses a fixed default key.
     */
    public static String getUnitKey(Object unitOrDevice) {
        Network2 network = null;
        String key = null;
        if (unitOrDevice instanceof String) {
            key = (String) unitOrDevice;
        } else if (unitOrDevice instanceof Unit) {
            Unit unit = (Unit) unitOrDevice;
            key = (unit.address != null) ? unit.address.toHexString() : null;
            network = unit.context;
        } else if (unitOrDevice instanceof Device) {
            Device device = (Device) unitOrDevice;
            MacAddress address = device.getAddress2();
            key = (address != null) ? address.toHexString() : null;
            network = device.getNetwork();
        }
        if (key == null) {
            key = "000000000000";
        }
        if (network != null) {
            String uuid = network.uuid;
            key = key + (uuid != null ? uuid : "");
        }
        return key;
    }

    public static void ensureDirectory(Casa casa) {
        File path = new File(casa.domain.getDataDir(), "details");
        // mkdir returns false when the folder already exists, and the exists check treats that
        // case as success. directory stays unset only when both fail.
        if (!path.mkdir() && !path.exists()) {
            DeviceLog.info("path mkdir failed " + path);
        } else {
            directory = path;
        }
    }

    public final void syncChanges() {
        // The flags are raised here and lowered only by scheduleWriteBack and commit.
        boolean commitNeeded = this.details.isActive();
        this.pendingWrite = this.pendingWrite || commitNeeded;
        this.pendingCommit = this.pendingCommit || commitNeeded;
        if (this.unit != null && this.pendingCommit) {
            this.unit.notifyStateChanged();
        }
        if (this.pendingWrite) {
            this.scheduleWriteBack();
        }
    }

    /**
     * Only raises flags; nothing is scheduled until syncChanges runs.
     */
    public final void markDirty(boolean write, boolean commit) {
        this.pendingWrite = this.pendingWrite || write;
        this.pendingCommit = this.pendingCommit || commit;
    }

    public String toString() {
        return "UnitDetails(" + this.unitId + "): ";
    }
}
