package app.device.sync;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.device.DeviceRecord;

/**
 * The device records of one virtual node run, one per DALI address: it starts with the records of
 * the nodes the controller knows, and a device read during the run replaces the record at its
 * address (setDirty, then add to items).
 */
public final class DeviceSet {
    public final List items;

    public DeviceSet(List records) {
        this.items = new ArrayList(records);
    }

    /** A copy of the records, in the order they were recorded. */
    public final List getDevices() {
        synchronized (this.items) {
            return new ArrayList(this.items);
        }
    }

    /** The records in the order they were recorded, the earliest first. */
    public final List sortedByTime() {
        return getDevices();
    }

    /** Drops the record held for address, which a fresh one is about to replace. */
    public final void setDirty(int address) {
        synchronized (this.items) {
            Iterator it = this.items.iterator();
            while (it.hasNext()) {
                if (((DeviceRecord) it.next()).address == address) {
                    it.remove();
                }
            }
        }
    }
}
