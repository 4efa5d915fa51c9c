/*
 * Handles the outcome of an access request for a unit. Kind 0 posts the unit on grant or an
 * "Access denied." text item otherwise. Other kinds delete the unit on grant, then, when the head
 * of the helper's request queue belongs to this unit's device, remove it and post the unit.
 * Finally they run the runnable at the new head.
 */
package app.queue;

import app.bluetooth.gatt.DoneCallback;

import app.log.Callback;
import app.log.TextItem;
import app.log.ValueItem;

import app.messaging.MessagingHelper;

import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import app.model.Unit;

public final class AccessCallback implements DoneCallback {
    public final int kind;
    public final MessagingHelper helper;
    public final Unit unit;
    public final Callback callback;

    public AccessCallback(MessagingHelper messagingHelper, Unit unit, Callback callback, int kind) {
        this.kind = kind;
        this.helper = messagingHelper;
        this.unit = unit;
        this.callback = callback;
    }

    @Override // app.bluetooth.gatt.DoneCallback
    public final void onDone(boolean granted) {
        switch (this.kind) {
            case 0:
                MessagingHelper messagingHelper = this.helper;
                // Throws NullPointerException here if the helper is null.
                messagingHelper.getClass();
                Callback callback = this.callback;
                if (granted) {
                    messagingHelper.postResult(new ValueItem(this.unit), callback);
                } else {
                    messagingHelper.postResult(new TextItem("Access denied."), callback);
                }
                return;
            default:
                MessagingHelper queueHelper = this.helper;
                Unit unit = this.unit;
                // The unit is removed only on grant, but the queue steps below run either way.
                if (granted) {
                    queueHelper.getClass();
                    unit.delete();
                }
                // The helper's extra holds a deque of entries keyed by device id, each with a
                // Runnable; this code assumes that shape.
                LinkedBlockingDeque queue = (LinkedBlockingDeque) queueHelper.extra;
                Map.Entry entry = (Map.Entry) queue.peekFirst();
                // The head is removed only when its key equals this unit's deviceId; otherwise the
                // queue stays as it was and nothing is posted.
                if (entry != null && ((Integer) entry.getKey()).intValue() == unit.deviceId) {
                    queue.pollFirst();
                    queueHelper.postResult(new ValueItem(unit), this.callback);
                }
                // Start the next queued request, if any.
                Map.Entry nextEntry = (Map.Entry) ((LinkedBlockingDeque) queueHelper.extra).peekFirst();
                // The next runnable is run but not removed; its own completion removes it when its
                // device id matches.
                if (nextEntry != null && nextEntry.getValue() != null) {
                    ((Runnable) nextEntry.getValue()).run();
                }
                return;
        }
    }
}
