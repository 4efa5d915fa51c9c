/*
 * Periodic job that gathers, for each online DALI unit of a network, the devices tagged SR, 51 or
 * DEXAL into a list of scan slots, then submits one ActionTask for the job to the shared Domain
 * thread pool. onPrepare builds the targets, resets the run counters and sets state 2;
 * onTaskFinished counts each completed EnergyScan. In state 3, onRun checks the queue and the
 * counters and calls stop once no early return applies. Pool tasks are tied to this job through
 * their owner field, which cancelQueuedTasks uses to take them out of the queue.
 */
package app.dali;


import model.Network2;
import app.dispatch2.ActionTask;
import app.log.DeviceLog;
import app.model.BaseRecord;
import app.model.Unit;
import app.ui.handlers.ItemFilter;
import veldenia.ambi.model.Domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

public final class EnergyScan2 extends PeriodicTask {
    /**
     * Called with a finished scan: it logs the scan, increments failures, and increments
     * finishedTasks while holding the targets lock; finishedTasks is the count that onRun compares
     * with queuedTasks and maxActiveTasks.
     */
    public static void onTaskFinished(EnergyScan2 action, EnergyScan scan) {
        Network2.logNetworkMessage(action.network, "SCAN finished: " + scan);
        action.failures++;

        synchronized (action.targets) {
            action.finishedTasks++;
        }
    }

    /**
     * Run counters, each reset to 0 when onPrepare starts a run with targets; onRun uses
     * finishedTasks, queuedTasks and maxActiveTasks to decide whether the run is over.
     */
    public int finishedTasks;
    public int maxActiveTasks;
    public int queuedTasks;
    /** Scan tasks of this run that began to run on the pool. */
    public int startedTasks;
    /**
     * Scan slots of the current run, each holding a unit id and a DALI short address; the list is
     * also the lock for finishedTasks.
     */
    public final ArrayList targets;
    /**
     * Units counted only when their first online device carries a matching tag; used in the stop
     * log.
     */
    public int totalUnits;

    public EnergyScan2(Network2 net, int period) {
        super(net);
        this.targets = new ArrayList();
        this.label = "MT_SCAN_ENERGY_" + net.uuid;
        // A period of zero or less falls back to a count of 5.
        if (period <= 0) {
            this.count = 5;
        } else {
            this.count = period;
        }
    }

    @Override
    public final void onPrepare() {
        // Sets the pool maximum to count + 1, e.g. 6 with the default count.
        Domain.threadPool.setMaximumPoolSize(this.count + 1);
        // Removes leftover tasks of an earlier run before the target list is cleared and rebuilt.
        this.cancelQueuedTasks();
        ArrayList targets = this.targets;
        targets.clear();
        this.network = this.refreshNetwork();
        // Without a network, nothing is logged, scheduled or submitted.
        if (this.network == null) {
        } else {
            ArrayList units = this.network.getUnits();
            ArrayList offlineUnits = new ArrayList();
            // units picked out by the filter are moved behind the sorted rest
            units.removeIf(new ItemFilter(3, offlineUnits));
            Collections.sort(units, new UnitTimestampComparator(0));
            units.addAll(offlineUnits);

            StringBuilder logBuilder;
            if (DeviceLog.logEnabled) {
                logBuilder = new StringBuilder();
            } else {
                logBuilder = null;
            }

            int logIndex = 0;
            DeviceLog.appendTo(logBuilder, this + " execute:\n");
            this.totalUnits = 0;

            for (Unit deviceUnit : (ArrayList<Unit>) units) {
                int unitId = deviceUnit.deviceId;
                DaliBus dali_bus = deviceUnit.getDaliBus();
                String unitName = deviceUnit.name();
                // Units without a DALI bus, or whose role manager is not idle, are only logged and
                // do not advance logIndex.
                if (dali_bus == null || !dali_bus.isRoleManagerIdle()) {
                    String status = dali_bus == null ? "not DALI" : "OFFLINE?";
                    DeviceLog.appendTo(logBuilder, String.format(Locale.US,
                            " . ---- %3d %-30s -- %10s -- %s\n", unitId, unitName, status, deviceUnit.getUnitLabel()));
                } else {
                    logIndex++;
                    ArrayList daliDevices = dali_bus.getOnlineDevices();
                    if (daliDevices.size() == 0) {
                        DeviceLog.appendTo(logBuilder, String.format(Locale.US,
                                " . #%-4d%3d %-30s %s -- no DALI devices registered\n", logIndex, unitId, unitName, deviceUnit.getUnitLabel()));
                    } else {
                        // The energy group timestamp is read only for the log line.
                        long lastTimestamp = deviceUnit.getEnergyGroup().timestamp;
                        String status;
                        if (lastTimestamp == 0L) {
                            status = "(no energy TS)";
                        } else {
                            status = "TS: " + BaseRecord.formatTimestamp(lastTimestamp);
                        }
                        DeviceLog.appendTo(logBuilder, " . " + status + "\n");
                    }

                    int deviceNumber = 0;
                    Object lastDeviceMatch = null;

                    for (DaliDevice dali_device : (ArrayList<DaliDevice>) daliDevices) {
                        int deviceIndex = deviceNumber + 1;
                        if (deviceNumber == 0) {
                            DeviceLog.appendTo(logBuilder, String.format(Locale.US, " . #%-4d%3d %-30s %s\n",
                                    logIndex, unitId, unitName, deviceUnit.getUnitLabel()));
                        }

                        String deviceTag = dali_device.getTagString();
                        // Tag precedence is SR, then 51, then DEXAL; a device with none of these
                        // ends up null and is logged but never becomes a target.
                        lastDeviceMatch = "SR";
                        if (!dali_device.hasTag("SR")) {
                            if (dali_device.hasTag("51")) {
                                lastDeviceMatch = "DT51";
                            } else {
                                lastDeviceMatch = "DEXAL";
                                if (!dali_device.hasTag("DEXAL")) {
                                    lastDeviceMatch = null;
                                }
                            }
                        }

                        if (deviceTag != null) {
                            DeviceLog.appendTo(logBuilder, String.format(Locale.US,
                                    " . . . . . . A%-2d G{%04X} DT=%s\n", dali_device.address, dali_device.getGroupMask(), deviceTag));
                        }

                        if (lastDeviceMatch != null) {
                            // deviceIndex is 1 only for a unit's first online device.
                            if (deviceIndex == 1) {
                                this.totalUnits++;
                            }

                            ScanSlot scanSlot = new ScanSlot();
                            scanSlot.unitId = unitId;
                            scanSlot.deviceIndex = dali_device.address;
                            targets.add(scanSlot);
                        }

                        deviceNumber = deviceIndex;
                    }

                    DeviceLog.info("-----------------------------------------------");
                }
            }

            if (logBuilder != null) {
                this.network.setLogHandler(logBuilder.toString());
            }

            DeviceLog.logWithTime("EXECUTE " + this + "; " + targets.size() + " targets");
            // The job is stopped and rescheduled before state is set, so the values below
            // overwrite whatever stop and schedule leave behind.
            this.stop();
            this.schedule();
            Network2.logNetworkMessage(this.network, new StringBuilder().
                    append(this.label != null ? this.label : this).
                    append(": start, ").append(targets.size()).append(" targets on network [").
                    append(this.network.id).append(']').toString());
            // With no targets, no task is submitted and the state is not set to 2.
            if (targets.size() != 0) {
                this.state = 2;
                this.finishedTasks = 0;
                this.queuedTasks = 0;
                this.startedTasks = 0;
                this.maxActiveTasks = 0;
                System.currentTimeMillis();
                ThreadPoolExecutor poolExecutor = Domain.threadPool;

                try {
                    // A single ActionTask with code 27 carries this job into the pool; if the pool
                    // refuses it, state becomes 1, which onRun ignores.
                    ActionTask action = new ActionTask(this, 27, poolExecutor);
                    poolExecutor.execute(action);
                } catch (RejectedExecutionException e) {
                    Network2.logNetworkMessage(this.network, "EnergyScan could not start");
                    this.state = 1;
                }
            }
        }
    }

    @Override
    public final void onRun() {
        // States 1 and 2 do nothing here, and any state other than 3 returns at once.
        if (this.state == 1) {
        } else {
            if (this.state != 2) {
                if (this.state != 3) {
                    return;
                }

                // The run counts as over right away once finishedTasks has reached queuedTasks.
                if (this.finishedTasks < this.queuedTasks) {
                    ThreadPoolExecutor poolExecutor = Domain.threadPool;

                    // still running while one of our scan tasks is queued
                    for (Object obj : poolExecutor.getQueue()) {
                        if (obj instanceof EnergyScan) {
                            EnergyScan task = (EnergyScan) obj;
                            if (task.owner == this) {
                                return;
                            }
                        }
                    }

                    // With none of its own tasks queued, the run stays open while a pool thread is
                    // active and finishedTasks is below maxActiveTasks; e.g. with queued 10 and
                    // maxActive 4, finished 3 on a busy pool returns, while finished 4 goes on to
                    // stop.
                    if (poolExecutor.getActiveCount() > 0 && this.finishedTasks < this.maxActiveTasks) {
                        return;
                    }
                }

                Network2.logNetworkMessage(this.network, (this.label != null ? this.label : this) + ": all Scan tasks have finished");
                this.stop();
            }
        }
    }

    @Override
    public final void stop() {
        // In state 1, no queued tasks are cancelled and no stop line is logged; super.stop runs in
        // every state.
        if (this.state != 1) {
            this.cancelQueuedTasks();
            DeviceLog.info(this + " STOPPED: finished units: " + this.finishedTasks + " of " + this.totalUnits);
        }

        super.stop();
    }

    public final void cancelQueuedTasks() {
        // Own tasks are collected first and removed in a second loop, so the queue is not changed
        // while it is being iterated.
        ArrayList tasks = new ArrayList();
        ThreadPoolExecutor poolExecutor = Domain.threadPool;

        for (Object obj : poolExecutor.getQueue()) {
            if (obj instanceof EnergyScan) {
                EnergyScan task = (EnergyScan) obj;
                if (task.owner == this) {
                    tasks.add(task);
                }
            }
        }

        for (Object obj : tasks) {
            EnergyScan task = (EnergyScan) obj;
            poolExecutor.remove(task);
            // A removed task that was marked scheduled and has a unit also cancels every pending
            // request on that unit's DALI bus.
            if (task.scheduled && task.unit != null) {
                DaliBus daliBus = task.unit.getDaliBus();
                if (daliBus != null) {
                    daliBus.cancelAll();
                }
            }
        }
    }
}
