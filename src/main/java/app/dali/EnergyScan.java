/*
 * Processes one unit's share of an energy scan as a task run for EnergyScan2. The constructor
 * picks the run of consecutive targets that share a unit ID. run() starts a reader on each online
 * device of those targets that has energy counters, then queues a final request on the unit's bus
 * and blocks on the completion queue until it gets a value or progress stops. Afterwards the power
 * and energy totals are written to the unit's energy record, and EnergyScan2 is told the task has
 * finished.
 */
package app.dali;


import model.Network2;
import app.actions.TaskRunner;
import app.log.DeviceLog;
import app.model.BaseRecord;
import app.model.Unit;
import app.model.UnitDetails;

import veldenia.ambi.pages.CallbackAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class EnergyScan implements Runnable {
    public final EnergyScan2 owner;
    public final int firstIndex;
    public ArrayBlockingQueue completion;
    public int updateCount, unitId, lastIndex;
    public Unit unit;
    public boolean scheduled;
    public double totalPower, totalEnergy;

    public EnergyScan(EnergyScan2 energyScan2, int i) {
        this.owner = energyScan2;
        this.completion = new ArrayBlockingQueue<>(1);

        // lastIndex is extended over following targets with the same unit ID; for example, unit
        // IDs 4, 4, 7 with i = 0 give firstIndex 0, lastIndex 1 and unitId 4. An out-of-range i
        // sets both to the list size, so run() processes nothing.
        final int count = energyScan2.targets.size();
        if (i >= 0 && i < count) {
            this.lastIndex = this.firstIndex = i;
            ArrayList list = energyScan2.targets;

            this.unitId = ((ScanSlot) list.get(i)).unitId;
            while (++i < count && ((ScanSlot) list.get(i)).unitId == this.unitId) {
                this.lastIndex = i;
            }
        } else {
            this.firstIndex = count;
            this.lastIndex = this.firstIndex;
        }
    }

    public void reportUnit(Unit unit) {
        if (unit == null) return;

        Network2.logNetworkMessage(this.owner.network, String.format(Locale.US,
            "MT_ENERGY: Unit processed (ID %d): %d updates: TOTAL power=%.2f energy=%.3f",
            unit.deviceId, Integer.valueOf(this.updateCount), Double.valueOf(this.totalPower), Double.valueOf(this.totalEnergy)));

        final UnitDetails details = unit.getDetails();

        // Nothing is written unless updates arrived and the unit details still have a pending
        // commit.
        if (this.updateCount > 0 && details != null && details.pendingCommit) {
            final BaseRecord r = unit.getEnergyGroup();

            if (r == null) {
                Network2.logNetworkMessage(this.owner.network, "MT_ENERGY: null EnergyData");
                return;
            }

            r.setAttribute(this.totalPower, "output_power");

            // Keep the stored total if the new value is slightly below it
            double value = this.totalEnergy;
            double stored = r.getDouble("energy_total");
            // A new total is written unless it lies below the stored total by less than 1,000,000.
            // With 5,000,000 stored, a new 4,500,000 is dropped, but 3,000,000 or 6,000,000 is
            // written.
            if (!(value < stored) || !(value > stored - 1000000.0d)) {
                r.setAttribute(value, "energy_total");
            }

            r.timestamp = System.currentTimeMillis();

            details.syncChanges();
        }
    }

    @Override
    public void run() {
        synchronized (this.owner.targets) {
            this.owner.maxActiveTasks++;
        }
        this.owner.startedTasks++;

        Network2 net = this.owner.refreshNetwork();

        // The index is also bounded by the current list size, in case the list is shorter than it
        // was at construction.
        for (int i = this.firstIndex; i <= this.lastIndex && i < this.owner.targets.size(); ++i) {
            ScanSlot entry = (ScanSlot) this.owner.targets.get(i);

            Unit target = net.findUnitById(entry.unitId);

            // Missing units are skipped, and once the first unit is found, entries for any other
            // unit are skipped as well.
            if (target == null || this.unit != null && entry.unitId != this.unit.deviceId) {
                continue;
            }

            this.unit = target;

            DaliBus bus = target.getDaliBus();
            DaliDevice dev = null;
            DeviceReader reader;

            if (bus != null && bus.isRoleManagerIdle()) {
                dev = bus.findOnlineDevice(entry.deviceIndex);
            }

            if (dev == null) {
                continue;
            }

            // Only devices tagged SR, 51 or DEXAL are read; the others have no energy counters to
            // fetch.
            final String s = dev.hasTag("SR")
                ? "SR"
                : dev.hasTag("51")
                    ? "DT51"
                    : dev.hasTag("DEXAL")
                        ? "DEXAL"
                        : null;

            if (s == null) {
                DeviceLog.info("processDevice: skip (no energy counters) " + dev);
                continue;
            }

            reader = dev.createReader();
            if (reader == null) {
                DeviceLog.info("processDevice: failed to create DALIDeviceReader on " + dev);
                continue;
            }

            DeviceLog.info("ENERGY_SCAN: process " + dev.getSerialLabel() + " (" + s + ")");

            // Before 02:00 local time every read is a full refresh. Later in the day, operating
            // time is read only for DT52 or SR gear missing that attribute, and lamp time only for
            // DT52 gear missing it.
            final boolean coldStart = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 2;

            reader.refreshOperating = coldStart;

            final boolean isDt52 = dev.hasTag("52");
            final boolean isSr = !isDt52 && dev.hasTag("SR");

            if (coldStart || (isDt52 || isSr) && dev.attributes.get("operating_time") == null) {
                reader.readOperatingTime(null);
            }

            if (coldStart || isDt52 && dev.attributes.get("lamp_time") == null) {
                reader.readLampTime();
            }

            reader.refreshAll = coldStart;
            reader.startRead(new TaskRunner(this, dev, reader, 7));

            // Marks that at least one read was started, so run() waits for completion below.
            this.scheduled = true;
        }

        try {
            if (this.scheduled) {
                this.completion = new ArrayBlockingQueue(1);

                // Queue a final request on the bus and wait for its completion
                final DaliBus bus = this.unit.getDaliBus();
                if (bus == null) {
                    // Without a bus the fresh queue gets -1 at once, so the wait below ends
                    // without delay.
                    completion.put(-1);
                } else {
                    CallbackAdapter dispose = new CallbackAdapter(this, 10, this);

                    bus.enqueueRequest(false, dispose);
                    bus.pumpQueue();
                }

                // Starts unequal so the first timeout waits again.
                int arg = this.updateCount - 1;

                while (true) {
                    // Each 300-second timeout checks updateCount, and the wait repeats if the
                    // count moved since the last check. For example, a count of 3 at the start
                    // makes arg 2, so the first timeout waits again with arg 3, and a second
                    // timeout with no new updates gives up after 600 seconds.
                    if ((Integer) completion.poll(300, TimeUnit.SECONDS) == null) {
                        int count = this.updateCount;
                        if (arg != count) {
                            Network2.logNetworkMessage(this.owner.network,
                                "DALIEnergyScan still busy on Unit " + this.unitId + " updates:" + this.updateCount);
                            arg = count;
                            continue;
                        }

                        Network2.logNetworkMessage(this.owner.network, "DALIEnergyScan timeout on Unit " + this.unitId);
                    }

                    // The unit is looked up again by ID and reported whether the wait completed or
                    // timed out.
                    reportUnit(this.owner.network.findUnitById(this.unitId));
                    return;
                }
            }

        } catch (InterruptedException ex) {
            Network2.logNetworkMessage(this.owner.network, "DALIEnergyScan interrupted on Unit " + this.unitId);
            return;
        } finally {
            // Runs on every exit, including interrupts and the case where nothing was scheduled.
            EnergyScan2.onTaskFinished(this.owner, this);
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Unit %d (%d devices)", unitId, this.lastIndex - this.firstIndex + 1);
    }
}
