/*
 * Runs on the session's handler and forwards the device list and title to the listener's store as
 * one event, chosen by kind. The listener is read when the task runs, not when it is posted, so a
 * task queued after the run ended finds null and does nothing. The confirming kinds end the run by
 * clearing both the listener and deviceSet. This also makes any NodeStateUpdater still waiting
 * drop its answer.
 */
package app.device.sync;

import app.events.DevicesChanged;
import app.events.DevicesConfirmed;
import app.events.DevicesSelected;
import app.restore.RestoreCompleted;
import app.events.PendingRequest;

import app.messaging.MessagingHelper;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

/**
 * Posted by the session to notify its listener. Kind 0 sends DevicesSelected, kind 1 sends
 * DevicesChanged, and any other kind sends DevicesConfirmed plus DevicesUpdated: kind 3, a run whose
 * gear passed the checks, leaves its devices for the user to save; kind 2, a run cancelled or
 * without its network, only shows them.
 */
public final class SessionNotifyTask implements Runnable {
    public final int kind;
    public final List devices;
    public final String requestId;
    public final DeviceSession session;

    public SessionNotifyTask(DeviceSession session, List devices, String requestId, int eventType) {
        this.kind = eventType;
        this.session = session;
        this.devices = devices;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        PendingRequest pendingRequest;
        switch (this.kind) {
            case 0: {
                // Kinds 0 and 1 leave the listener and deviceSet in place, so the run continues.
                pendingRequest = this.session.listener;
                if (pendingRequest != null) {
                    MutableLiveData sessionStore = pendingRequest.peer.getOrCreateStore();
                    List deviceData = this.devices;
                    String title = this.requestId;
                    sessionStore.postValue(new DevicesSelected(title, deviceData));
                }
                return;
            }
            case 1: {
                pendingRequest = this.session.listener;
                if (pendingRequest != null) {
                    MutableLiveData sessionStore = pendingRequest.peer.getOrCreateStore();
                    List deviceData = this.devices;
                    String title = this.requestId;
                    sessionStore.postValue(new DevicesChanged(title, deviceData));
                }
                return;
            }
            default: {
                DeviceSession deviceSession = this.session;
                pendingRequest = deviceSession.listener;
                if (pendingRequest != null) {
                    MessagingHelper message = pendingRequest.peer;
                    MutableLiveData sessionStore = message.getOrCreateStore();
                    List deviceData = this.devices;
                    String title = this.requestId;
                    // autoConfirm from the listener is passed into both events unchanged.
                    boolean value = pendingRequest.autoConfirm;
                    // The last argument is true only for kind 3, so kind 2 and other kinds pass
                    // false.
                    sessionStore.postValue(new DevicesConfirmed(title, deviceData, value, this.kind == 3));
                    message.getOrCreateCache().postValue(new RestoreCompleted(deviceData, value));
                    // Cleared only after both posts; a second confirming task then sees no
                    // listener and posts nothing.
                    deviceSession.listener = null;
                    deviceSession.deviceSet = null;
                }
                return;
            }
        }
    }
}
