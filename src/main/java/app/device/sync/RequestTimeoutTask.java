/*
 * Runnable posted by ConnectTask that reports the end of a scan to the ScanSession's pending
 * request, if one is set. Kind 0 posts a DevicesConfirmed and a Timeout RestoreStatusEvent, then
 * clears the pending request. Any other kind only posts DevicesRejected and leaves the pending
 * request set.
 */
package app.device.sync;

import app.messaging.MessagingHelper;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import app.history.RestoreOutcome;

import app.restore.RestoreStatusEvent;
import app.events.DevicesConfirmed;
import app.events.DevicesRejected;

import app.events.PendingRequest;

public final class RequestTimeoutTask implements Runnable {
    public final int kind;
    public final List devices;
    public final String requestId;
    public final ScanSession session;

    public RequestTimeoutTask(ScanSession session, List devices, String requestId, int eventType) {
        this.kind = eventType;
        this.session = session;
        this.devices = devices;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ScanSession session = this.session;
                PendingRequest longTaskState = session.pendingRequest;
                // A null pending request means the result was already delivered, so nothing is
                // posted.
                if (longTaskState != null) {
                    RestoreOutcome cancelReason = RestoreOutcome.Timeout;
                    MessagingHelper eventManager = longTaskState.peer;
                    MutableLiveData sessionStore = eventManager.getOrCreateStore();
                    List deviceData = this.devices;
                    String title = this.requestId;
                    // postValue hands the value to the main thread; if the same store is posted to
                    // twice before it runs, only the last value is delivered.
                    sessionStore.postValue(new DevicesConfirmed(title, deviceData, false));
                    eventManager.getOrCreateCache().postValue(new RestoreStatusEvent(cancelReason));
                    // Clearing it makes later tasks of either kind post nothing for this scan.
                    session.pendingRequest = null;
                }
                return;
            }
            default: {
                PendingRequest pendingRequest = this.session.pendingRequest;
                if (pendingRequest != null) {
                    MutableLiveData sessionStore = pendingRequest.peer.getOrCreateStore();
                    List deviceData = this.devices;
                    String title = this.requestId;
                    // The pending request stays set, so a later kind 0 task can still report the
                    // timeout.
                    sessionStore.postValue(new DevicesRejected(title, deviceData, false));
                }
                return;
            }
        }
    }
}
