/*
 * Runs a batch of queued work on a handler; BluetoothCommandQueue.onOpened posts it with action 0
 * and a list of PendingCommands whose requests were cleared.
 */
package app.bluetooth.commands;

import app.bluetooth.gatt.ResponseCallback;

import app.ble.Command;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DeliverRunnable implements Runnable {
    public final int action;
    public final List commands;

    /**
     * The list is kept as passed, not copied; its elements must be PendingCommands for action 0
     * and Commands otherwise, or the casts in run fail.
     */
    public DeliverRunnable(ArrayList arrayList, int action) {
        this.action = action;
        this.commands = arrayList;
    }

    // 0: answers each pending request without data; otherwise runs each command with a zero timeout
    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                Iterator it = this.commands.iterator();
                while (it.hasNext()) {
                    PendingCommand command = (PendingCommand) it.next();
                    ResponseCallback responseCallback = command.callback;
                    if (responseCallback != null) {
                        // The callback is cleared after the call, and onPoll and writeOutgoing
                        // also skip a null callback, so each request is answered at most once.
                        responseCallback.onResult(command.device, command.type, null);
                        command.callback = null;
                    }
                }
                break;
            default:
                Iterator it2 = this.commands.iterator();
                while (it2.hasNext()) {
                    Command command2 = (Command) it2.next();
                    command2.setTimeout(0L);
                    command2.execute();
                }
                break;
        }
    }
}
