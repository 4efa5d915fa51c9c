/*
 * Manages the periodic scan tasks of one Network2. scheduleTasks first stops and clears the
 * current tasks. It then adds a status scan, an energy scan and a full scan, each only when its
 * gateway option bit is set, and each with its own start delay. state is 1 when stopped and 2 once
 * started. Access to the task list is synchronized on the list itself.
 */
package app.model;

import model.Network2;


import app.log.DeviceLog;
import java.util.ArrayList;
import java.util.Iterator;

import app.dali.DaliFullScanTask;
import app.dali.DaliStatusScan;
import app.dali.EnergyScan2;
import app.dali.PeriodicTask;
import text.StringFormat;

public final class NetworkScheduler {
    public final Network2 host;
    public PeriodicTask pendingTasks;
    public PeriodicTask activeTask;
    public long lastRunTime;
    public long timeout;
    public long interval;
    public int state = 1;
    public final ArrayList<PeriodicTask> tasks = new ArrayList<>();

    public NetworkScheduler(Network2 network2) {
        this.host = network2;
    }

    /**
     * Adding a task also clears activeTask and resets lastRunTime to 0.
     */
    public final void addTask(PeriodicTask periodicTask) {
        synchronized (this.tasks) {
            this.tasks.add(periodicTask);
            this.activeTask = null;
            this.lastRunTime = 0L;
        }
    }

    public final void updateState() {
        synchronized (this.tasks) {
            // State comes from whether any task is registered; the start is logged only when tasks
            // exist.
            this.state = this.tasks.isEmpty() ? 1 : 2;
        }
        if (this.state == 2) {
            DeviceLog.logWithTime("MT_NETWORK: STARTED " + this);
        }
    }

    public final void scheduleTasks() {
        Network2 network2 = this.host;
        if (network2 == null) {
            return;
        }
        stopTasks();
        // gwT1 is taken as minutes, so 5 gives 300000 ms; a value of 0 falls back to 10800000 ms
        // (3 h).
        long j = network2.gwT1 * 60000L;
        if (j == 0) {
            j = 10800000;
        }
        if (network2.hasGatewayOption(1)) {
            DaliStatusScan daliStatusScan = new DaliStatusScan(network2);
            daliStatusScan.scheduleAfter(j, 150000L);
            addTask(daliStatusScan);
        }
        if (network2.hasGatewayOption(32)) {
            EnergyScan2 energyScan2 = new EnergyScan2(network2, 2);
            energyScan2.scheduleAfter(j, 90000L);
            addTask(energyScan2);
        }
        if (network2.hasGatewayOption(4)) {
            DaliFullScanTask daliFullScanTask = new DaliFullScanTask(network2);
            long j2 = 336;
            // A positive gwT2 counts as hours (times 3600000); otherwise the base
            // interval is multiplied by 336, e.g. 3 h times 336 exceeds the 2419200000 ms (28 day)
            // cap. gwT2 -2 makes the delay zero.
            if (network2.gwT2 > 0) {
                j = network2.gwT2;
                j2 = 3600000;
            }
            // The delay is capped at 2419200000 ms. For example, gwT2 = 24 gives 24 × 3600000 =
            // 86400000 ms, while gwT2 = -2 gives 0.
            daliFullScanTask.scheduleAfter(Math.min(2419200000L, network2.gwT2 != -2 ? j * j2 : 0L), 130000L);
            addTask(daliFullScanTask);
        }
        updateState();
        // Set to 2 even when no option bit added a task.
        this.state = 2;
    }

    public final void stopTasks() {
        if (this.state != 1) {
            DeviceLog.info("MT_NETWORK: STOP");
        }
        if (this.tasks.size() > 0) {
            synchronized (this.tasks) {
                Iterator<PeriodicTask> it = this.tasks.iterator();
                while (it.hasNext()) {
                    // Each task is stopped before the list is cleared.
                    it.next().stop();
                }
                this.tasks.clear();
            }
        }
        this.state = 1;
    }

    public final String toString() {
        return StringFormat.appendAll(new StringBuilder("MT_NETWORK("), this.host.name, "): ");
    }
}
