/*
 * Performs one of three deferred UI actions chosen by kind, and target, arg, text and flag mean
 * different things for each kind. Kinds 0 and 1 show a status on a StatusOverlayView. Any other
 * kind delivers a scan result for a ScanSession's pending request.
 */
package veldenia.ambi.pages;

import androidx.lifecycle.MutableLiveData;

import app.messaging.MessagingHelper;
import app.events.PendingRequest;
import app.scan.ScanResult;
import app.device.sync.ScanSession;
import veldenia.ambi.ui.Casa;

import java.util.List;

public final class DeferredActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;
    public final String text;
    public final boolean flag;

    public DeferredActionRunnable(Object target, Object arg, String text, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.text = text;
        this.flag = flag;
    }

    @Override
    public final void run() {
        StatusOverlayView owner;
        StatusIndicatorView indicator;
        switch (this.kind) {
            // Kinds 0 and 1 show a status on a StatusOverlayView: kind 0 on its second indicator, kind 1
            // on its first. arg must be a Casa.
            case 0:
                owner = (StatusOverlayView) this.target;
                indicator = (StatusIndicatorView) owner.statusViews.second;
                owner.showStatus(
                    (Casa) this.arg,
                    indicator,
                    this.text,
                    this.flag
                );
                break;
            case 1:
                owner = (StatusOverlayView) this.target;
                indicator = (StatusIndicatorView) owner.statusViews.first;
                owner.showStatus(
                    (Casa) this.arg,
                    indicator,
                    this.text,
                    this.flag
                );
                break;
            default:
                // In this branch target must be a ScanSession and arg the list of discovered
                // devices; text becomes the result title and flag its removeDuplicates setting.
                ScanSession session = (ScanSession) this.target;
                PendingRequest pending = session.pendingRequest;
                // With no pending request the run does nothing. The request is cleared after
                // delivery, so the same request gets only one result.
                if (pending != null) {
                    MessagingHelper helper = pending.peer;
                    MutableLiveData store = helper.getOrCreateStore();
                    List discoveredDevices = (List) this.arg;
                    String title = this.text;
                    boolean removeDuplicates = this.flag;
                    ScanResult ofDevices = new ScanResult(title, discoveredDevices, removeDuplicates);
                    // postValue hands the value to the main thread, so this branch works from any
                    // thread; the state listener is attached right after.
                    store.postValue(ofDevices);
                    helper.attachStateListener();
                    session.pendingRequest = null;
                }
                break;
        }
    }
}
