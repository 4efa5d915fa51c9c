package tasks;

import app.bluetooth.gatt.DoneCallback;
import app.model.BoolListener;

import java.util.ArrayList;

/**
 * Hands a result on to callbacks, posted so that it runs off the caller's stack. Kind 6 answers one
 * DoneCallback; kind 7 answers every BoolListener of a list (the blocks waiting for a network
 * sync).
 */
public final class CallbackTask implements Runnable {
    public final Object target;
    public final boolean success;
    public final int kind;

    public CallbackTask(Object target, boolean success, int kind) {
        this.target = target;
        this.success = success;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 6:
                ((DoneCallback) this.target).onDone(this.success);
                return;
            default:
                for (Object block : (ArrayList) this.target) {
                    if (block != null) {
                        ((BoolListener) block).onChanged(this.success);
                    }
                }
        }
    }
}
