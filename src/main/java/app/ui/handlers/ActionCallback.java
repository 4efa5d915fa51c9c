/*
 * Callback that, when an operation finishes, sends the stored Unit through its NetworkSettings
 * target.
 */
package app.ui.handlers;

import net.torranor.NetworkSettings;

import app.bluetooth.gatt.DoneCallback;
import app.model.Unit;

public final class ActionCallback implements DoneCallback {

    public final int kind;
    public final NetworkSettings target;
    public final Unit item;

    public ActionCallback(NetworkSettings target, Unit unit, int mode) {
        kind = mode;
        this.target = target;
        item = unit;
    }

    @Override
    public final void onDone(boolean success) {
        // Every mode, and both success and failure, reach the same send call; kind only picks the
        // branch.
        switch (kind) {
            case 0: target.send(item);
            return;
            case 1: target.send(item);
            return;
            case 2: target.send(item);
            return;
            default: target.send(item);
            return;
        }
    }
}
