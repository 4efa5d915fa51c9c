/*
 * Forwards each platform LE scan callback onto the owning session's handler as a task, so batch
 * results, failures and single results are handled on that handler's thread in the order they were
 * posted.
 */
package app.bluetooth;

import app.dispatch2.ActionTask;
import app.notification.style.DelayedAction;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.List;

public final class BleScanCallback extends ScanCallback {
    public long timestamp;
    public final ScanSession scanner;

    public BleScanCallback(ScanSession session) {
        scanner = session;
    }

    @Override
    public final void onBatchScanResults(List<ScanResult> results) {
        scanner.handler.post(new ActionTask(this, 6, results));
    }

    @Override
    public final void onScanFailed(int i) {
        scanner.handler.post(new DelayedAction(this, i));
    }

    @Override
    public final void onScanResult(int i, final ScanResult scanResult) {
        // Uses the constructor whose payload comes before the int, with kind 0; the released check
        // and the conversion happen when the task runs, not here.
        scanner.handler.post(new ScanCallbackTask(this, scanResult, i, 0));
    }
}
