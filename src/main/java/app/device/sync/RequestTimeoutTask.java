package app.device.sync;

import app.messaging.Helper;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import app.records.RejectReason;

import app.events.RejectNotice;
import app.events.DevicesConfirmed;
import app.events.DevicesRejected;

import app.results.ResultConsumer;

/**
 * Reports to the scan's pending result. Kind 0 ends it with a Timeout rejection; other kinds send
 * DevicesRejected and leave it open.
 */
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
                ResultConsumer longTaskState = session.pendingRequest;
                if (longTaskState != null) {
                    RejectReason cancelReason = RejectReason.Timeout;
                    Helper eventManager = (Helper) longTaskState.helper;
                    MutableLiveData sessionStore = eventManager.getOrCreateStore();
                    List deviceData = this.devices;
                    String title = this.requestId;
                    // DevicesConfirmed with false goes out before the RejectNotice in the cache.
                    sessionStore.postValue(new DevicesConfirmed(title, deviceData, false));
                    eventManager.getOrCreateCache().postValue(new RejectNotice(cancelReason));
                    // Cleared so that later tasks for this scan send nothing.
                    session.pendingRequest = null;
                }
                return;
            }
            default: {
                ResultConsumer pendingRequest = this.session.pendingRequest;
                if (pendingRequest != null) {
                    MutableLiveData sessionStore = ((Helper) pendingRequest.helper).getOrCreateStore();
                    List deviceData = this.devices;
                    String title = this.requestId;
                    sessionStore.postValue(new DevicesRejected(title, deviceData, false));
                }
                return;
            }
        }
    }
}
