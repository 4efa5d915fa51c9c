/*
 * Keeps one process-wide scanner, created on first use, and stops scans by looking up the session
 * registered for a list item. Stopping removes the session from the shared sessions map under that
 * map's lock, calls release on it, and only then stops the platform scan with the session's
 * callback.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.os.Handler;

import veldenia.ambi.core.bluetooth.scanner.ScanSettings;

import java.util.List;

public abstract class BleScannerManager {
    public static DefaultBleScanner instance;

    public abstract void startScan(List ids, ScanSettings settings, ListItem owner, Handler handler);

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized BleScannerManager getInstance() {
        if (instance instanceof DefaultBleScanner) {
            DefaultBleScanner result = instance;
            return result;
        }
        DefaultBleScanner result2 = new DefaultBleScanner();
        instance = result2;
        return result2;
    }

    public void stopScan(ListItem listItem) {
        DefaultBleScanner scanner = (DefaultBleScanner) this;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothUuids.checkBluetoothOn(adapter);
        BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
        // Checked before the session lookup, so a missing LE scanner throws even when no session
        // is registered for the item; an unknown item otherwise does nothing.
        if (leScanner == null) {
            throw new IllegalStateException("Bluetooth scanner not available");
        }
        ScanSession scanSession;
        synchronized (scanner.sessions) {
            scanSession = (ScanSession) scanner.sessions.remove(listItem);
        }
        if (scanSession != null) {
            scanSession.release();
            leScanner.stopScan(scanSession.callback);
        }
    }
}
