/*
 * Completion callback for a unit access request that reports through a MessagingHelper. Kind 0
 * deletes the unit on success, answers the head of the helper's request queue if it belongs to
 * this unit, and then runs the runnable of the entry now at the head; any other kind posts the
 * unit on success or an access-denied text on failure.
 */
package app.pairing;

import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

public final class AccessResultCallback implements app.bluetooth.gatt.DoneCallback {
    public final app.messaging.MessagingHelper connection;
    public final app.log.Callback callback;
    public final app.model.Unit unit;
    public final int kind;

    public AccessResultCallback(app.messaging.MessagingHelper connection, app.model.Unit unit,
                                app.log.Callback callback, int kind) {
        this.kind = kind;
        this.connection = connection;
        this.unit = unit;
        this.callback = callback;
    }

    @Override
    public final void onDone(boolean success) {
        switch (kind) {
            case 0: {
                app.messaging.MessagingHelper helper = connection;
                app.model.Unit unit = this.unit;
                // The unit is removed only on success. Failure still answers the queue below.
                if (success) {
                    helper.getClass();
                    unit.delete();
                }
                // Answer the queued request for this unit, then start the next one.
                LinkedBlockingDeque queue = (LinkedBlockingDeque) helper.extra;
                Map.Entry head = (Map.Entry) queue.peekFirst();
                // The head is answered only when its key equals the unit's deviceId; a callback
                // for another unit leaves the queue as it was.
                if (head != null && ((Integer) head.getKey()).intValue() == unit.deviceId) {
                    queue.pollFirst();
                    helper.postResult(new app.log.ValueItem(unit), this.callback);
                }
                // The queue is read again after the poll: when this unit was answered, next is the
                // following entry, otherwise it is the same head, whose runnable then runs.
                Map.Entry next = (Map.Entry) ((LinkedBlockingDeque) helper.extra).peekFirst();
                if (next != null && next.getValue() != null) {
                    ((Runnable) next.getValue()).run();
                }
                break;
            }
            default: {
                app.messaging.MessagingHelper helper = connection;
                helper.getClass();
                app.log.Callback callback = this.callback;
                if (success) {
                    helper.postResult(new app.log.ValueItem(this.unit), callback);
                } else {
                    helper.postResult(new app.log.TextItem("Access denied."), callback);
                }
                break;
            }
        }
    }
}
