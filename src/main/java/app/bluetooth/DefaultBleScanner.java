package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.os.Handler;

import veldenia.ambi.core.bluetooth.scanner.ScanFilter;
import veldenia.ambi.core.bluetooth.scanner.ScanRecord;
import veldenia.ambi.core.bluetooth.scanner.ScanResult;
import veldenia.ambi.core.bluetooth.scanner.ScanSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The scanner behind BleScannerManager: runs one platform LE scan per list item and converts the
 * platform results into this app's ScanResult.
 */
public final class DefaultBleScanner extends BleScannerManager {
    public final HashMap sessions = new HashMap();

    @Override
    public void startScan(List ids, ScanSettings settings, ListItem owner, Handler handler) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothUuids.checkBluetoothOn(adapter);
        BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            throw new IllegalStateException("Bluetooth scanner not available");
        }
        ScanSession session;
        synchronized (this.sessions) {
            if (this.sessions.containsKey(owner)) {
                throw new IllegalArgumentException("scanner already started with given callback");
            }
            session = new ScanSession((List<ScanFilter>) ids, settings, owner, handler);
            this.sessions.put(owner, session);
        }
        ArrayList<android.bluetooth.le.ScanFilter> filters = new ArrayList<>();
        for (ScanFilter filter : (List<ScanFilter>) ids) {
            android.bluetooth.le.ScanFilter.Builder builder = new android.bluetooth.le.ScanFilter.Builder()
                    .setDeviceName(filter.deviceName)
                    .setDeviceAddress(filter.deviceAddress);
            if (filter.uuid != null) {
                builder.setServiceUuid(filter.uuid, filter.uuidMask);
            }
            if (filter.serviceDataUuid != null) {
                builder.setServiceData(filter.serviceDataUuid, filter.serviceData, filter.serviceDataMask);
            }
            if (filter.manufacturerId >= 0) {
                builder.setManufacturerData(filter.manufacturerId, filter.manufacturerData, filter.manufacturerDataMask);
            }
            filters.add(builder.build());
        }
        android.bluetooth.le.ScanSettings platformSettings = new android.bluetooth.le.ScanSettings.Builder()
                .setScanMode(settings.scanMode)
                .setReportDelay(settings.reportDelay)
                .build();
        leScanner.startScan(filters, platformSettings, session.callback);
    }

    /** Converts a platform result, keeping the raw advertisement bytes. */
    public final ScanResult toScanResult(android.bluetooth.le.ScanResult platformResult) {
        ScanResult result = new ScanResult();
        result.device = platformResult.getDevice();
        android.bluetooth.le.ScanRecord record = platformResult.getScanRecord();
        result.scanRecord = record != null ? new ScanRecord(record.getBytes()) : null;
        result.rssi = platformResult.getRssi();
        result.timestampNanos = platformResult.getTimestampNanos();
        result.eventType = platformResult.getDataStatus();
        result.primaryPhy = platformResult.getPrimaryPhy();
        result.secondaryPhy = platformResult.getSecondaryPhy();
        result.advertisingSid = platformResult.getAdvertisingSid();
        result.txPower = platformResult.getTxPower();
        result.periodicAdvertisingInterval = platformResult.getPeriodicAdvertisingInterval();
        return result;
    }
}
