/*
 * A periodic task that walks the units of a network in order and lets a subclass decide, per unit,
 * whether it is done or needs DALI I/O. onPrepare takes a snapshot of the unit list and resets the
 * counters. While state is 2, onRun calls visitUnit for each unit and advances unitIndex while it
 * returns 1; any other result skips that unit, counts a failure and calls startIo for its bus.
 * After the last unit, visitUnit(null, null) is asked again, and unless it returns 3 a summary is
 * logged, onFinished runs and the task stops.
 */
package app.dali;


import model.Network2;
import app.log.DeviceLog;
import app.model.Unit;
import java.util.ArrayList;
import java.util.Locale;

public abstract class DaliScanTask extends PeriodicTask {

    /**
     * Snapshot taken in onPrepare and set to null by stop; onRun stops the task when it finds it
     * null.
     */
    public ArrayList units;
    /**
     * Position in units of the next unit to visit; it is also advanced past a unit handed to
     * startIo.
     */
    public int unitIndex;
    /**
     * Counts units for which visitUnit returned 1; the summary reports the unit count minus this
     * value.
     */
    public int unitsDone;
    public int skippedCount;
    public int errorCount;
    public int deviceCount;
    public int updateCount;
    public long startTime;
    /**
     * Set only in the constructor, always to true.
     */
    public final boolean repeatable;

    public DaliScanTask(Network2 network) {
        super(network);
        this.repeatable = true;
    }

    /**
     * stop runs first and clears any earlier unit list, then schedule. If the network is missing
     * or offline, units stays null; if it has no units, units is the empty list and the counters
     * are not reset.
     */
    @Override
    public void onPrepare() {
        DeviceLog.logWithTime("EXECUTE " + this);
        stop();
        schedule();

        Network2 network = this.refreshNetwork();
        if (network == null || !network.controller.isOnline()) {
            DeviceLog.info("NOT RUNNING (no network) " + this);
        } else {
            this.units = (ArrayList) network.getUnits();

            if (this.units.isEmpty()) {
                DeviceLog.info("NOT RUNNING (no units) " + this);
            } else {
                this.unitIndex = 0;
                this.errorCount = 0;
                this.unitsDone = 0;
                this.skippedCount = 0;
                this.deviceCount = 0;
                this.updateCount = 0;
                this.startTime = System.currentTimeMillis();
                StringBuilder sb = new StringBuilder();
                Object label = this.label;
                if (label == null) {
                    label = this;
                }
                DeviceLog.info(sb.append(label).append(": start, ").append(this.units.size()).append(" units on network [").append(this.network.id).append(']').toString());
            }
        }
    }

    /**
     * States 3 and 1 are handled before any work: 3 returns at once and 1 stops the task.
     */
    @Override
    public final void onRun() {

        int state = this.state;

        if (state == 3) {
            return;
        }

        if (state == 1) {
            stop();
            return;
        }

        // At most 255 steps per run
        int counter = 255;
        while (this.state == 2 && counter-- > 0) {
            ArrayList units = this.units;
            if (units != null) {
                int unitsSize = units.size();
                DaliBus processBus = null;

                while (this.unitIndex < unitsSize) {
                    Unit bus = (Unit) this.units.get(this.unitIndex);
                    processBus = bus.getDaliBus();
                    if (visitUnit(bus, processBus) != 1) {
                        break;
                    }

                    ++this.unitsDone;
                    ++this.unitIndex;
                }

                // Visiting with null arguments marks the end of the list. A result of 3 defers
                // finishing, so the next pass of the loop asks again.
                if (this.unitIndex >= unitsSize) {
                    if (visitUnit((Unit) null, (DaliBus) null) != 3) {
                        Locale locale = Locale.US;
                        String label = this.label;
                        if (label == null) {
                            label = "MT_SCAN";
                        }
                        Object[] args = new Object[9];
                        args[0] = label;
                        // Seconds elapsed since onPrepare, as a double for the %.1f field.
                        args[1] = (System.currentTimeMillis() - this.startTime) / 1000.0;
                        args[2] = unitsSize - this.unitsDone;
                        args[3] = unitsSize;
                        args[4] = this.deviceCount;
                        args[5] = this.skippedCount;
                        args[6] = this.updateCount;
                        Network2 network = this.network;
                        args[7] = network.name;
                        args[8] = network.id;
                        DeviceLog.info(String.format(locale, "%s: finished (%.1fs) - for %d units (of %d) with %d devices (skipped %d) - %d updates on %s [%s]", args));
                        onFinished();
                        stop();
                    }
                } else {
                    // The unit is passed over before startIo, so the next pass resumes at the
                    // following unit however the I/O ends.
                    ++this.failures;
                    ++this.unitIndex;
                    DeviceLog.logWithTime("DALI I/O process: " + processBus);
                    startIo(processBus);
                }
            } else {
                stop();
            }
        }
    }

    @Override
    public void stop() {
        // unit is a superclass field; both are cleared before the superclass stops.
        this.unit = null;
        this.units = null;
        super.stop();
    }

    public abstract void onFinished();

    public abstract void startIo(DaliBus bus);

    /**
     * onRun treats 1 as "unit done", and a 3 from the final null call as "not finished yet"; any
     * other result starts I/O or finishes.
     */
    public abstract int visitUnit(Unit luminaire, DaliBus bus);
}
