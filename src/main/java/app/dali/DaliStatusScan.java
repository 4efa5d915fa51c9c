/*
 * A scan task that queues, for each DALI bus, one request asking for the status of every selected
 * device on it, and reports unit and device totals when it finishes. visitUnit decides whether a
 * unit's bus should be processed. startIo builds the address list and enqueues the query with a
 * callback. onFinished logs the totals. The counters deviceCount, skippedCount, unitsDone and
 * errorCount, and the state field, come from the DaliScanTask base.
 */
package app.dali;


import model.Network2;
import app.actions.ActionDispatcher;
import app.bluetooth.gatt.DaliRequest;
import app.log.DeviceLog;
import app.model.Unit;
import errors.ErrorLog;
import text.StringFormat;

import veldenia.ambi.pages.CallbackAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;

public final class DaliStatusScan extends DaliScanTask {
    public DaliRequest busCommand;

    public DaliStatusScan(Network2 network) {
        super(network);
        // The label starts log lines and the bus command label, and it carries the network uuid.
        this.label = "MT_STATUS_" + network.uuid;
    }

    @Override
    public final void onFinished() {
        Locale locale = Locale.US;
        ArrayList list = this.units;
        // A missing units list is reported as zero units.
        int units = list != null ? list.size() : 0;
        int devs = this.deviceCount;
        String name = this.network.name;
        ErrorLog.report(StringFormat.interleave(units, devs, "MT_STATUS: DALI STATUS scan completed [", " units / ", " devices] on "), name);
    }

    @Override
    public final void onPrepare() {
        super.onPrepare();
        // State 2 is set after the base preparation has run.
        this.state = 2;
    }

    @Override
    public final int visitUnit(Unit caUnit, DaliBus bus) {
        // Returns 1 (skip) when no unit is left, when the bus is missing or not idle, or when the
        // bus has no devices; 3 is returned only for an idle bus with at least one device.
        if (caUnit == null) {
            DeviceLog.info("Skip (no more units)");
            return 1;
        }
        if (bus != null && bus.isRoleManagerIdle()) {
            if (bus.devicesByKey.size() == 0) {
                DeviceLog.info("Skip (no devices) " + bus);
                return 1;
            }
            int i = 3;
            return i;
        } else {
            DeviceLog.info("Skip (no controllable bus) " + caUnit);
            String str = "Skip: online=" + caUnit.online + " bus=" + bus;
            DeviceLog.info(str);
            if (bus != null)
            {
                // If the bus cannot be serialized, no dump is logged; the result is 1 either way.
                try {
                    String dump = bus.toJsonObject().toString(2);
                    DeviceLog.info("dump: " + dump);
                }
                catch (JSONException ignored) {
                }
            }
            return 1;
        }
    }

    @Override
    public final void startIo(DaliBus bus) {
        // When the bus has no unit, state goes to 2 and no request is queued.
        this.unit = bus.unit.unit;
        if (this.unit == null) {
            this.state = 2;
            return;
        }
        String str = this.label + ": " + "processBus " + bus;
        DeviceLog.info(str);
        // The request is enqueued before any device is checked, so even a bus with no selectable
        // device gets a labelled command queued.
        this.busCommand = bus.enqueueRequest(false, new ActionDispatcher(26, this));
        this.busCommand.label = this.label + ":" + this.unit.deviceId + " '" + this.unit.name() + "'";
        this.errorCount++;
        ArrayList addresses = new ArrayList();
        for (DaliDevice daliDevice : bus.snapshotDevices()) {
            // Devices that are not addressable are skipped only when repeatable is set, while
            // devices marked invalid are always skipped. Each skip raises skippedCount and each
            // selection raises deviceCount.
            if (this.repeatable && !daliDevice.isAddressable()) {
                this.skippedCount++;
                str = "processBus: skip (not addressable) " + daliDevice;
                DeviceLog.info(str);
            } else if (daliDevice.isInvalid()) {
                this.skippedCount++;
                str = "processBus: skip (requires maintenance) " + daliDevice;
                DeviceLog.info(str);
            } else {
                addresses.add(daliDevice.address);
                this.deviceCount++;
                str = "processBus: select " + daliDevice;
                DeviceLog.info(str);
            }
        }
        // If nothing was selected, the bus counts as done and state is left as it was.
        if (addresses.size() < 1) {
            this.unitsDone++;
            str = "processBus: no addressable devices, skipped:" + this.skippedCount;
            DeviceLog.info(str);
            return;
        }
        str = "processBus: addressable " + addresses;
        DeviceLog.info(str);
        int i = 0;
        byte[] array = new byte[addresses.size()];
        Iterator it = addresses.iterator();
        while (it.hasNext()) {
            // Narrowing to a byte keeps only the low 8 bits of each address; for example, 300
            // would become 44.
            array[i] = ((Integer) it.next()).byteValue();
            i++;
        }
        // The status query carries the address count and the address bytes. The callback gets the
        // same array, and state is then set to 3.
        this.busCommand.queryStatusBytes(array.length, array);
        this.busCommand.enqueue(new CallbackAdapter(this, 11, array));
        this.state = 3;
    }
}
