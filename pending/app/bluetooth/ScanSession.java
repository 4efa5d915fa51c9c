package app.bluetooth;

import android.os.Handler;

import veldenia.ambi.core.bluetooth.scanner.ScanFilter;
import veldenia.ambi.core.bluetooth.scanner.ScanSettings;

import java.util.List;

/**
 * One running scan: the item that receives its results, the handler they are delivered on and the
 * platform callback registered for it. Created by DefaultBleScanner.startScan and ended by
 * BleScannerManager.stopScan.
 */
public final class ScanSession {
    public final List<ScanFilter> filters;
    public final ScanSettings settings;
    public final ListItem listItem;
    public final Handler handler;
    public final BleScanCallback callback;
    public boolean released;

    public ScanSession(List<ScanFilter> filters, ScanSettings settings, ListItem listItem, Handler handler) {
        this.filters = filters;
        this.settings = settings;
        this.listItem = listItem;
        this.handler = handler;
        this.callback = new BleScanCallback(this);
    }

    /** Marks the session as ended; results still queued on the handler are dropped. */
    public final void release() {
        this.released = true;
    }
}
