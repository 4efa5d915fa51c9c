/*
 * Reads DALI-2 diagnostic memory banks from one device and turns their bytes into named values.
 * Each read method takes a request on the device's bus, queues a step handler and one or more bank
 * reads, and gives each bank's reply to a DiagnosticsHandler or TaskDispatcher. Those handlers
 * call back into parseOemInfo, reportStatusBits or notifyValue here. readOperatingTime and
 * startRead end with runWhenDone, so their callback is tied to the same request after the queued
 * reads.
 */
package app.dali;

import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.DaliStepHandler;
import app.dispatch.TaskDispatcher;
import listeners.FadeTimeListener;
import app.log.DeviceLog;
import veldenia.ambi.pages.AddressFormat;
import veldenia.ambi.pages.StringLabels;
import veldenia.ambi.util.UiUtils;

public final class Dali2DeviceReader extends DeviceReader {

    public Dali2DeviceReader(DaliDevice device) {
        super(device);
    }

    @Override
    public void readLampTime() {
        DaliDevice device;
        DeviceLog.info("DALI2DeviceReader: readLampDetails");
        device = this.device;
        DaliRequest req = device.bus.enqueueRequest(false, null);
        int address = device.address;
        req.enqueue(new DaliStepHandler(address, 1));
        // Bank 206 (33 bytes) is decoded by DiagnosticsHandler case 0 and bank 207 (8 bytes) by
        // case 1.
        req.readMembankWithCallback(address, 206, 0, 33, new DiagnosticsHandler(this, 0));
        req.readMembankWithCallback(address, 207, 0, 8, new DiagnosticsHandler(this, 1));
    }

    @Override
    public void readOperatingTime(Runnable cbr) {
        DaliDevice device;
        DeviceLog.info("DALI2DeviceReader: readGearDetails");
        device = this.device;
        DaliRequest req = device.bus.enqueueRequest(false, null);
        int address = device.address;
        req.enqueue(new DaliStepHandler(address, 3));
        // This reuses the copy of bank 1 the device already holds. The checks require all 120
        // bytes and a first byte of at least 60 before the cached block is parsed in place.
        byte[] data = device.readMemoryBank(1);
        long typeCode;
        // Cached MB1 data with a type code of 3..5 is parsed without reading the bank again
        if (data != null && data.length >= 120 && (data[0] & 0xFF) >= 60
                && (typeCode = UiUtils.readUnsigned(data, 17, 2)) >= 3L && typeCode <= 5L) {
            req.enqueue(new FadeTimeListener(this, address, data));
        } else if (this.refreshOperating) {
            req.readMembankWithCallback(address, 1, 0, 120, new DiagnosticsHandler(this, 2));
        }
        // Bank 205 is read on every call, whichever branch ran, and goes to DiagnosticsHandler's
        // default case.
        req.readMembankWithCallback(address, 205, 0, 29, new DiagnosticsHandler(this, 3));
        this.runWhenDone(req, cbr);
    }

    @Override
    public void startRead(Runnable next) {
        DeviceLog.info("DALI2DeviceReader: readEnergyCounters");
        DaliRequest dr = super.ensureIo();
        int address = this.device.address;
        dr.enqueue(new DaliStepHandler(address, 2));
        // Each energy bank is read for 12 bytes from offset 4. The dispatcher receives the energy
        // and power attribute names it reports under.
        super.ensureIo().readMembankWithCallback(address, 0xCA, 4, 12, new TaskDispatcher(this, "energy_total", "output_power", 20));
        // Bank 0xCA is always read. The apparent and load-side banks are added only when
        // refreshAll is set.
        if (this.refreshAll) {
            super.ensureIo().readMembankWithCallback(address, 0xCB, 4, 12, new TaskDispatcher(this, "apparent_energy", "apparent_power", 20));
            super.ensureIo().readMembankWithCallback(address, 0xCC, 4, 12, new TaskDispatcher(this, "loadside_energy", "loadside_power", 20));
        }
        this.runWhenDone(dr, next);
        this.active = true;
    }

    /**
     * dataLength holds the last valid index, so a check of dataLength >= n means byte n exists.
     * Each field is reported only when all of its bytes are present.
     */
    public void parseOemInfo(byte[] data) {
        if (!(data == null || data.length == 0)) {
            int dataLength = data.length - 1; //last index
            if (dataLength >= 8) {
                long gtin = UiUtils.readUnsigned(data, 3, 6);
                // A GTIN of zero or with all 48 bits set is treated as unprogrammed and skipped.
                if (gtin != 0 && gtin < 0xFFFFFFFFFFFFL) { //valid GTIN
                    notifyValue(UiUtils.formatHex(gtin), "OEM_GTIN", null);
                    notifyValue(ManufacturerTable.infoFor(gtin).get("ODM"), "OEM", null);
                }
            }
            if (dataLength >= 16) {
                long serial = UiUtils.readUnsigned(data, 9, 8);
                if (serial != 0 && serial != -1) {
                    notifyValue((serial == 0 || serial == -1) ? "0" : UiUtils.formatHex(serial), "OEM_serial", null);
                }
            }
            if (dataLength >= 18) {
                byte typeCode = data[18];
                // data[18] is a signed byte, so raw values of 128 and above read as negative and
                // also end parsing here. Outside 3..5 the model, date and rated fields are not
                // reported, although GTIN and serial already were.
                if (typeCode < 3 || typeCode > 5) {
                    return;
                }
            }
            if (dataLength >= 60) {
                String model = UiUtils.readString(data, 60, 60);
                DaliDevice device = this.device;
                String currentModel = device.model;
                // An empty model read never replaces a known model. It is stored only when no
                // model is known yet.
                if (currentModel == null || currentModel.isEmpty() || !model.isEmpty()) {
                    device.model = model;
                    device.setAttribute(model, "model");
                    DaliListener listener = this.listener;
                    if (listener != null) {
                        listener.onPropertySet(device, "model", model);
                    }
                }
            }
            // Byte 19 counts years after 2000 and byte 20 is the week. For example 23 and 5 give
            // "2023" followed by the week text from AddressFormat. A year above 100 or a week
            // above 53 drops that part, and if both are out of range an empty string is reported.
            if (dataLength >= 20) {
                int weeks = data[20] & 0xFF;
                int year = (data[19] & 0xFF);
                if (year > 100) { //low plausibility
                    year = 0;
                }
                if (weeks > 53) { //low plausibility
                    weeks = 0;
                }
                StringBuilder dateBuilder = new StringBuilder();
                String yearString = (year > 0 ? year + 2000 + "" : "");
                String weekString = (weeks > 0 ? AddressFormat.format(":", weeks) : "");
                dateBuilder.append(yearString).append(weekString);
                String date = dateBuilder.toString();
                notifyValue(date, "manufacture_date", null);
            }
            // Each rated field is reported only when it fits in data and is below its limit. For
            // example an all-ones 0xFFFF power is dropped, CRI passes 0..100, and CCT passes
            // values up to 17000.
            reportField(data, 21, 2, "nominal_input_power", 0xFFFFL);
            reportField(data, 23, 2, "min_dim_power", 0xFFFFL);
            reportField(data, 29, 3, "nominal_light_output", 0xFFFFFFL);
            reportField(data, 32, 1, "CRI", 0x65L);
            reportField(data, 33, 2, "CCT", 0x4269L);
        }
    }

    /**
     * maxValid is exclusive. With length 1 and maxValid 0x65, a byte of 100 is reported and 101 is
     * not.
     */
    public void reportField(byte[] data, int offset, int length, String attrName, long maxValid) {
        // The field is read only when all of its bytes lie within data, including a field that
        // ends on the last byte.
        if(offset >= 0 && (offset+length) <= data.length) {
            long value = UiUtils.readUnsigned(data, offset, length);
            if (value < maxValid) {
                notifyValue(value, attrName, null);
            }
        }
    }

    /**
     * Walks iterations byte pairs from offset, each pair being a condition's status byte and then
     * its failure count. dataLength is the last valid index, so a pair is used only if its second
     * byte exists. Status 1 sets bit i of the summary mask, and statuses 0 or 1 are also reported
     * per condition. For example, statuses 1, 0, 1 give a mask of 5.
     */
    public void reportStatusBits(boolean lampStatus, int dataLength, int offset, int iterations, byte[] data) {
        int globalStatusBits = 0;
        int globalFails = 0;
        for (int i = 0; i < iterations; i++) {
            int idx = (offset + (i * 2));
            if(idx >= 0 && dataLength >= (idx + 1)){
                int status = (data[idx] & 0xFF);
                int fails = (data[++idx] & 0xFF);
                if(status == 1){
                    globalStatusBits |= (1<<i);
                }
                if(status <= 1) {
                    String stateSymbol;
                    if(lampStatus) {
                        stateSymbol = StringLabels.getLsConditionName(i, false);
                    }
                    else{
                        stateSymbol = StringLabels.getCgConditionName(i,false);
                    }
                    notifyValue(status, stateSymbol, null);
                }

                // Counts of 0xFE and 0xFF are neither reported nor added to the total.
                if(fails < 0xFE){
                    globalFails += fails;
                    String failSymbol;
                    if(lampStatus){
                        failSymbol = StringLabels.getLsConditionName(i,true);
                    }
                    else{
                        failSymbol = StringLabels.getCgConditionName(i,true);
                    }
                    notifyValue(fails,failSymbol,null);
                }
            }
        }
        // The totals are reported even when no pair was in range, and are then both 0. Lamp names
        // are used when lampStatus is true, gear failure names otherwise.
        String fieldNames[] = {"lamp_fail_status","lamp_fail_count"};
        if(lampStatus == false){
            fieldNames[0] = "failure_status";
            fieldNames[1] = "failure_count";
        }
        notifyValue(globalStatusBits,fieldNames[0],null);
        notifyValue(globalFails,fieldNames[1],null);
    }
}
