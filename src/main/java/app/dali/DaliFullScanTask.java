/*
 * Runs a periodic full DALI scan over a network's units. onPrepare sorts and filters the units,
 * logs the plan and sets state 2. visitUnit returns 3 for a unit whose DALI bus should be scanned
 * and 1 to skip it. startIo then binds a new DaliScanner to that bus with this task as its
 * listener and sets state 3. Listener callbacks count reads, and onDeviceAdded and onError both
 * end in readerFinished, which stamps the bus when devices were found and detaches the scanner.
 * scheduleNext derives nextRun from lastRun and interval, and onFinished writes a per-unit device
 * summary.
 */
package app.dali;


import model.Network2;
import veldenia.ambi.util.UiUtils;
import errors.ErrorLog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import app.log.DeviceLog;
import app.model.BaseRecord;
import app.model.Fixture;
import app.model.Unit;
import app.model.UnitDetails;

public final class DaliFullScanTask extends DaliScanTask implements DaliListener {
    /**
     * Set in startIo and used by readerFinished to report the scan time of the current bus in
     * seconds.
     */
    public long startMillis;
    /**
     * The scanner for the bus being read, or null between buses; stop and readerFinished both
     * clear its listener before dropping it, so late callbacks no longer reach this task.
     */
    public DaliScanner session;
    /**
     * Reset for each bus in startIo and raised on each bank 0 read with a nonzero serial;
     * readerFinished only writes scan timestamps when it is above zero.
     */
    public int foundCount = 0;
    /**
     * Stays 0 until the first scheduleNext call with an interval of at least 18 hours (64800000
     * ms), so the alignment there happens only once.
     */
    public long firstRunMillis = 0;

    public DaliFullScanTask(Network2 network2) {
        super(network2);
        StringBuilder sb = new StringBuilder();
        sb.append("MT_FULL_SCAN");
        sb.append('_');
        // With a null network the label ends in a bare underscore.
        sb.append(network2 != null ? network2.uuid : "");
        this.label = sb.toString();
    }

    @Override
    public final void onDeviceAdded(DaliDevice dev) {
        // Ends the current bus read with clean set to false, so readerFinished logs it as
        // unexpected and writes no scan timestamps.
        readerFinished(false);
    }

    @Override
    public final void onDeviceRemoved(DaliDevice dev) {
    }

    @Override
    public final void onError(Object obj) {
        // Ends the current bus read with clean set to true, so any devices found before the error
        // still get the bus stamped.
        readerFinished(true);
    }

    @Override
    public final void onMemoryBankRead(DaliDevice device, int bank, byte[] data) {
        String label = this.label;
        Unit unit2 = this.unit;
        int deviceId = unit2 != null ? unit2.deviceId : 0;
        DeviceLog.info(label + ": unit " + deviceId + ": MB #" + bank + " = " + UiUtils.toHexString(data));
        // Every bank read counts, whatever its content.
        this.count = this.count + 1;
        device.writeMemoryBank(bank, data);
        // Only bank 0 with a nonzero serial counts as a found device, raising the per-bus, total
        // and update counters together.
        if (bank == 0 && device.getSerial() != 0) {
            this.foundCount++;
            this.deviceCount++;
            this.updateCount++;
        }
    }

    @Override
    public final void onPropertySet(DaliDevice device, String propertyName, Object value) {
        String label = this.label;
        Unit unit2 = this.unit;
        int deviceId = unit2 != null ? unit2.deviceId : 0;
        DeviceLog.debug(label + ": unit " + deviceId + ": set " + propertyName + " = " + UiUtils.toDisplayString(value));
        this.count = this.count + 1;
    }

    @Override
    public final void onPropertyChanged(DaliDevice device, String propertyName, Object value, String oldValue) {
        String label = this.label;
        Unit unit2 = this.unit;
        int deviceId = unit2 != null ? unit2.deviceId : 0;
        DeviceLog.debug(label + ": unit " + deviceId + ": set " + propertyName + " = " + UiUtils.toDisplayString(value) + " ['" + oldValue + "']");
        this.count = this.count + 1;
    }

    @Override
    public final void onStarted() {
        this.count++;
    }

    @Override
    public final void schedule() {
    }

    @Override
    public final void onFinished() {
        // Intervals under 18 hours reschedule on every finish; longer ones are scheduled from
        // onPrepare.
        if (this.interval < 64800000) {
            scheduleNext();
        }
        // No summary is written unless at least one bank 0 read with a serial happened during the
        // run.
        if (this.updateCount == 0) {
            return;
        }
        ArrayList<Unit> units = this.units;
        Network2 network2 = this.network;
        if (units != null) {
            StringBuilder sb = new StringBuilder();
            DeviceLog.appendTo(sb, this.label + " FINISHED:");
            sb.append("\n");
            // i advances for null entries too, so the printed number matches the list position.
            int i = 0;
            for (Unit unit2 : units) {
                if (unit2 != null) {
                    DeviceLog.appendTo(sb, String.format(Locale.US, "  #%-3d ID=%-3d '%s' F#%5d [%s]\n", new Object[]{Integer.valueOf(i), Integer.valueOf(unit2.deviceId), unit2.name(), Integer.valueOf(unit2.mode != null ? unit2.mode.fixtureId : 0), unit2.mode != null ? unit2.mode.mode : "-"}));
                    DaliBus fromDeviceParameters = unit2.getDaliBus();
                    if (fromDeviceParameters != null) {
                        Iterator<DaliDevice> it = fromDeviceParameters.getOnlineDevices().iterator();
                        while (it.hasNext()) {
                            DaliDevice next = it.next();
                            // Devices with no GTIN, no serial and an empty name are left out of
                            // the summary.
                            if (next.getGtin() != 0 || next.getSerial() != 0 || next.getDisplayName().length() != 0) {
                                DeviceLog.appendTo(sb, String.format(Locale.US, "%10s: %24s GTIN=%-18s SERIAL=%-22s DT=%s", new Object[]{next.getAddressLabel(), next.getDisplayName(), UiUtils.formatGtin(next.getGtin()), next.getSerialText(), next.getTagString()}));
                                sb.append("\n");
                            }
                        }
                    }
                }
                i++;
                DeviceLog.appendTo(sb, "\n");
            }
            DeviceLog.appendTo(sb, "-----------------------------------------------\n");
            network2.setLogHandler(sb.toString());
        }
    }

    @Override
    public final void stop() {
        DaliScanner daliScanner = this.session;
        if (daliScanner != null) {
            // The scanner's I/O is aborted before its listener is cleared, so no result of the
            // aborted read reaches this task.
            daliScanner.abortIo();
            this.session.listener = null;
            this.session = null;
        }
        super.stop();
    }

    @Override
    public final void onPrepare() {
        super.onPrepare();
        ArrayList<Unit> arrayList = this.units;
        // With nothing to scan the next run is still scheduled before stopping.
        if (arrayList == null || arrayList.isEmpty()) {
            scheduleNext();
            stop();
            return;
        }
        // Collects what DeviceCollector gathers while filtering; size is taken first so the log
        // shows the count before removal.
        ArrayList arrayList2 = new ArrayList();
        int size = this.units.size();
        Collections.sort(this.units, new UnitTimestampComparator(1));
        this.units.removeIf(new DeviceCollector(this, arrayList2));
        Network2 network2 = this.network;
        Locale locale = Locale.US;
        Network2.logNetworkMessage(network2, this.label + ": execute on " + size + " units - " + arrayList2.size() + " excluded");
        // Entries gathered in arrayList2 are appended after the remaining sorted units.
        this.units.addAll(arrayList2);
        scheduleNext();
        if (this.units.isEmpty()) {
            stop();
            return;
        }
        StringBuilder sb = new StringBuilder();
        DeviceLog.appendTo(sb, this + " execute:");
        sb.append("\n");
        int i = 0;
        Iterator<Unit> it = this.units.iterator();
        while (it.hasNext()) {
            Unit next = it.next();
            BaseRecord fromDeviceParameters = next.getDaliBus();
            String obj;
            if (fromDeviceParameters == null) {
                obj = "(not DALI)";
            } else {
                // _scan_time is the formatted stamp written by readerFinished; "(X)" marks a DALI
                // bus without one.
                Object scanTime = fromDeviceParameters.attributes.get("_scan_time");
                obj = scanTime != null ? scanTime.toString() : "(X)";
            }
            DeviceLog.appendTo(sb, String.format(Locale.US, "  #%-4d%3d %-30s | %-19s |  %s", new Object[]{Integer.valueOf(i), Integer.valueOf(next.deviceId), next.name(), obj, next.getUnitLabel()}));
            sb.append("\n");
            i++;
        }
        Network2.logNetworkMessage(this.network, sb.toString());
        DeviceLog.info("-----------------------------------------------\n");
        // State 2 is also what readerFinished restores after a bus read; startIo sets 3 while a
        // bus is active.
        this.state = 2;
        ErrorLog.appendAndLog(new StringBuilder("RUNNING "), this.label);
    }

    @Override
    public final void startIo(DaliBus bus) {
        if (bus == null) {
            return;
        }
        DeviceLog.info(this.label + ": processBus " + bus);
        DaliScanner daliScanner = this.session;
        // A scanner still running is aborted before it is replaced.
        if (daliScanner != null) {
            daliScanner.abortIo();
        }
        this.startMillis = System.currentTimeMillis();
        this.unit = bus.unit.unit;
        // Reset so readerFinished judges each bus only by its own finds.
        this.foundCount = 0;
        DaliScanner daliScanner2 = new DaliScanner(bus);
        this.session = daliScanner2;
        daliScanner2.listener = this;
        daliScanner2.paused = true;
        daliScanner2.aborted = true;
        daliScanner2.minAddress = 8;
        daliScanner2.maxRetries = 4;
        // Scanner settings are applied before attachBus is called.
        daliScanner2.attachBus(bus);
        this.state = 3;
        DeviceLog.info(this.label + ": START unit " + this.unit);
    }

    @Override
    public final int visitUnit(Unit unit2, DaliBus bus) {
        String str;
        if (unit2 != null && unit2.online) {
            if (bus == null) {
                DeviceLog.info("Skip (no DALI bus) " + unit2.getUnitLabel());
                return 1;
            }
            Fixture fixture = unit2.mode;
            if (fixture != null) {
                str = fixture.mode;
            } else {
                str = null;
            }
            // Only fixtures whose mode starts with "DALI" are scanned, and gateway fixtures among
            // them are skipped.
            if (str != null && str.startsWith("DALI")) {
                if (fixture != null && fixture.isGateway()) {
                    Locale locale2 = Locale.US;
                    DeviceLog.info("Skip DALI Gateway fixture: Unit " + unit2.deviceId + ", " + str + " F#" + fixture.fixtureId + " '" + fixture.model + "'");
                    return 1;
                }
                long longValue = UiUtils.toLongValue(bus.getAttribute("_scan_ts"));
                long currentTimeMillis = System.currentTimeMillis();
                // A _scan_ts of 0 means no recorded scan, so the unit is scanned right away.
                if (longValue > 0) {
                    long j = this.interval;
                    if (longValue + j > currentTimeMillis) {
                        Locale locale3 = Locale.US;
                        DeviceLog.info("Skip UNIT: " + unit2.deviceId + ", SCANNED only " + ((currentTimeMillis - longValue) / 60000) + " min ago; needs " + (j / 60000));
                        return 1;
                    }
                }
                if (longValue > 0) {
                    // Age is shown in fractional hours, e.g. 90 minutes gives 1.5.
                    DeviceLog.info(String.format(Locale.US, "UNIT: %d, details were scanned %.1f hours ago", new Object[]{Integer.valueOf(unit2.deviceId), Double.valueOf((currentTimeMillis - longValue) / 3600000.0d)}));
                }
                return 3;
            }
            Locale locale4 = Locale.US;
            String modeText = str != null ? str : "?mode";
            DeviceLog.info("Skip non-DALI fixture: @" + unit2.deviceId + ", " + modeText + " F#" + (fixture != null ? fixture.fixtureId : 0) + " '" + (fixture != null ? fixture.model : "-") + "'");
            StringBuilder sb = new StringBuilder();
            sb.append("Skip non-DALI fixture: @");
            sb.append(unit2.deviceId);
            sb.append(", ");
            sb.append(str);
            sb.append(" - #");
            sb.append(unit2.mode != null ? (Object) Integer.valueOf(unit2.mode.fixtureId) : "-");
            sb.append(", '");
            sb.append(unit2.mode != null ? unit2.mode.model : "-");
            sb.append('\'');
            DeviceLog.info(sb.toString());
            return 1;
        } else if (unit2 != null) {
            DeviceLog.info("Skip (unit offline) " + unit2.getUnitLabel());
            return 1;
        } else {
            DeviceLog.info("DONE Iteration of units");
            return 1;
        }
    }

    /**
     * Called once per bus read from onDeviceAdded or onError. It stamps the bus, restores state 2,
     * logs statistics and detaches the scanner without aborting it.
     */
    public final void readerFinished(boolean clean) {
        if (!clean) {
            DeviceLog.info(this + " readerFinished: unexpected: clean false");
        }
        if (this.unit == null) {
            DeviceLog.info(this + " readerFinished: unexpected: m_unit == null");
        }
        int devCount = 0;
        // Timestamps are written only for a clean finish with at least one found device and a
        // known unit, so a failed or empty read leaves the bus due for the next pass.
        if (clean && this.foundCount > 0 && this.unit != null) {
            DaliBus fromDeviceParameters = this.unit.getDaliBus();
            if (fromDeviceParameters != null) {
                long intervalStart = System.currentTimeMillis();
                // _scan_ts holds milliseconds for visitUnit and scheduleNext; _scan_time holds the
                // formatted text shown by onPrepare.
                fromDeviceParameters.setAttribute(Long.valueOf(intervalStart), "_scan_ts");
                fromDeviceParameters.setAttribute(BaseRecord.formatTimestamp(intervalStart), "_scan_time");
                UnitDetails unitDetails = this.unit.getDetails();
                if (unitDetails != null) {
                    // Details are synced after the attributes change so the new stamps are
                    // included.
                    unitDetails.syncChanges();
                }
                DeviceLog.info("\nFOUND DEVICES: " + fromDeviceParameters.toJsonObject());
            }
        }
        if (this.state == 3) {
            this.state = 2;
        }
        // Raised on every call, clean or not, and printed as the first count of the message.
        this.errorCount++;
        Locale locale = Locale.US;
        String str = this.label;
        Unit unit2 = this.unit;
        Integer valueOf = Integer.valueOf(unit2 != null ? unit2.deviceId : 0);
        Integer valueOf2 = Integer.valueOf(this.errorCount);
        Integer valueOf3 = Integer.valueOf(this.units != null ? this.units.size() : 0);
        // unitsDone is printed in the "skipped" slot.
        Integer valueOf4 = Integer.valueOf(this.unitsDone);
        Double valueOf5 = Double.valueOf((System.currentTimeMillis() - this.startMillis) / 1000.0d);
        Object[] objArr = new Object[10];
        objArr[0] = str;
        objArr[1] = valueOf;
        objArr[2] = valueOf2;
        objArr[3] = valueOf3;
        objArr[4] = valueOf4;
        objArr[5] = valueOf5;
        objArr[6] = clean ? "yes" : "no";
        objArr[7] = Integer.valueOf(this.foundCount);
        Unit unit3 = this.unit;
        if (unit3 != null && unit3.getDaliBus() != null) {
            devCount = this.unit.getDaliBus().devicesByKey.size();
        }
        objArr[8] = Integer.valueOf(devCount);
        objArr[9] = Integer.valueOf(this.deviceCount);
        DeviceLog.info(String.format(locale, "%s: FINISHED unit @%d (%d of %d / skipped %d); scanned in %.1fs [clean=%s]; %d found [%d probed] devices (total %d)", objArr));
        // Unlike stop, this only detaches the scanner and does not abort its I/O.
        DaliScanner daliScanner = this.session;
        if (daliScanner != null) {
            daliScanner.listener = null;
            this.session = null;
        }
    }

    public final void scheduleNext() {
        this.lastRun = System.currentTimeMillis();
        // On the first call with an interval of at least 18 hours, lastRun is pulled back to the
        // first unit's last scan when that scan falls due within the next interval. Example:
        // interval 24 hours, _scan_ts 6 hours ago, due 18 hours from now, so lastRun becomes the
        // scan time.
        if (this.firstRunMillis == 0 && this.interval >= 64800000) {
            this.firstRunMillis = this.lastRun;
            ArrayList<Unit> arrayList = this.units;
            if (arrayList != null && arrayList.size() > 0) {
                BaseRecord fromDeviceParameters = ((Unit) this.units.get(0)).getDaliBus();
                if (fromDeviceParameters != null) {
                    long longValue = UiUtils.toLongValue(fromDeviceParameters.attributes.get("_scan_ts"));
                    long j = this.interval;
                    long j2 = longValue + j;
                    if (longValue != 0) {
                        long j3 = this.lastRun;
                        if (j2 > j3 && j2 < j3 + j) {
                            this.lastRun = longValue;
                        }
                    }
                }
            }
        }
        long j4 = this.interval;
        if (j4 > 0) {
            // Example: if lastRun plus interval lands at 14:00, the calendar moves it to
            // 23:59:59.999 that day, and adding 7201000 ms gives 02:00:00.999 the next day.
            long intervalStart = this.lastRun + j4;
            this.nextRun = intervalStart;
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(intervalStart);
            // Fields 11 to 14 are hour of day, minute, second and millisecond, so this is the last
            // millisecond of that day.
            instance.set(11, 23);
            instance.set(12, 59);
            instance.set(13, 59);
            instance.set(14, 999);
            // Next start: end of that day plus two hours and one second
            this.nextRun = (instance.getTimeInMillis() - intervalStart) + intervalStart + 7200000 + 1000;
            Network2.logNetworkMessage(this.network, this.label + ": Next Start: " + new Date(this.nextRun));
            return;
        }
        // A zero or negative interval leaves no next run.
        this.nextRun = 0;
    }
}
