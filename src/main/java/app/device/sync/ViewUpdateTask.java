package app.device.sync;

import app.messaging.MessagingHelper;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import app.restore.RestoreSaving;
import app.events.DeviceListUpdate;
import app.events.DevicesConfirmed;
import app.events.PendingRequest;
import app.hue.DispatchAdapter;
import app.model.RunnableTask;

/**
 * Kind 0 sends a DeviceListUpdate. Other kinds confirm with false, clear the selection, drop state2
 * and load the page's node list again.
 */
public final class ViewUpdateTask implements Runnable {
    public final int kind;
    public final List devices;
    public final String requestId;
    public final ListenerSession session;

    public ViewUpdateTask(ListenerSession session, List devices, String requestId, int filterIndex) {
        this.kind = filterIndex;
        this.session = session;
        this.devices = devices;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        PendingRequest pendingRequest;
        switch (this.kind) {
            case 0: {
                pendingRequest = (PendingRequest) this.session.state2;
                if (pendingRequest != null) {
                    MutableLiveData itemList = pendingRequest.peer.getOrCreateStore();
                    List deviceData = this.devices;
                    String sessionTitle = this.requestId;
                    itemList.postValue(new DeviceListUpdate(sessionTitle, deviceData));
                }
                return;
            }
            default: {
                ListenerSession listenerSession = this.session;
                pendingRequest = (PendingRequest) listenerSession.state2;
                if (pendingRequest != null) {
                    MessagingHelper message = pendingRequest.peer;
                    MutableLiveData itemList = message.getOrCreateStore();
                    List deviceData = this.devices;
                    String sessionTitle = this.requestId;
                    itemList.postValue(new DevicesConfirmed(sessionTitle, deviceData, false));
                    message.getOrCreateCache().postValue(new RestoreSaving());
                    // Cleared after sending, so only the first final update is delivered.
                    listenerSession.state2 = null;
                    // The save took the devices it made nodes of, and those it removed, off its
                    // list: the page lists the controller's nodes now, as it does when it opens.
                    ListenerSession loader = (ListenerSession) message.first;
                    loader.pendingTask = loader.submitTask(new RunnableTask(loader, 9, new DispatchAdapter(9, message)));
                }
                return;
            }
        }
    }
}
