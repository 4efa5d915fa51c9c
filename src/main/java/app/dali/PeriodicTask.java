/*
 * The base for tasks that run repeatedly against one network. It holds the schedule (lastRun,
 * nextRun, interval), the counters, a state code and a label used in logs. Subclasses supply
 * onPrepare and onRun. schedule and scheduleAfter set the next start, stop resets state and
 * failures, and refreshNetwork fetches the network again by id from the domain.
 */
package app.dali;


import model.Network2;
import veldenia.ambi.model.Domain;

import java.util.Date;

import app.log.DeviceLog;
import app.model.Unit;

public abstract class PeriodicTask {
    public Unit unit;
    public final Domain domain;
    public Network2 network;
    public final String networkId;
    public String label;
    public long lastRun;
    public long nextRun;
    public long interval;
    public int count;
    public int failures;
    public int state;

    public PeriodicTask(Network2 caNetwork) {
        // A new task starts in state 1, the same state stop() returns to; its first run is set one
        // minute after construction, with an interval of one hour.
        this.state = 1;
        this.domain = caNetwork.domain;
        this.networkId = caNetwork.uuid;
        this.network = this.refreshNetwork();
        this.scheduleAfter(3600000L, 60000L);
    }

    public abstract void onPrepare();

    public abstract void onRun();

    public void schedule() {
        this.lastRun = System.currentTimeMillis();
        // A zero or negative interval clears nextRun to 0 and logs nothing.
        if (this.interval > 0L) {
            this.nextRun = this.lastRun + this.interval;
            String s = this.label + ": " + "Next Start: " + new Date(this.nextRun);
            Network2.logNetworkMessage(this.network, s);
        } else {
            this.nextRun = 0L;
        }
    }

    public final void scheduleAfter(long l, long l2) {
        this.lastRun = System.currentTimeMillis();
        // The first argument is the interval and the second the delay before the first start. A
        // non-positive interval keeps the old interval and clears nextRun to 0, so the delay is
        // ignored.
        if (l > 0L) {
            this.interval = l;
        }
        if (l > 0L) {
            this.nextRun = this.lastRun + l2;
        } else {
            this.nextRun = 0L;
        }
    }

    public void stop() {
        int prevState = this.state;
        this.state = 1;
        this.failures = 0;
        // The log line is written only when the task was not already in state 1, so repeated stops
        // log nothing.
        if (prevState != 1) {
            DeviceLog.logWithTime(("STOPPED " + this));
        }
    }

    public final synchronized Network2 refreshNetwork() {
        String id = this.networkId;
        boolean allow = false;
        Network2 old = this.network;
        // The network is looked up by its stored id with creation disabled, and a line is logged
        // when the returned object is not the one held before.
        Network2 caNetwork = this.domain.findOrCreateNetwork(id, allow);
        this.network = caNetwork;
        if (old != null && old != this.network) {
            StringBuilder sb = new StringBuilder();
            DeviceLog.info(sb.append("###  -------- Network object changed! ").append(old).append(" --> ").append(this.network).toString());
        }
        return this.network;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        String label = this.label;
        // A null label prints as "-" inside the brackets after the default object string.
        return sb.append(super.toString()).append('[')
                .append(label != null ? label : "-").append(']')
                .toString();
    }
}
