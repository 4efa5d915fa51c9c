/*
 * Wraps a Callback and a DisplayUtils value so that the call handler.onResult(task) can be handed
 * to anything that runs Runnables and made later.
 */
package app.actions;

import app.log.Callback;
import app.log.DisplayUtils;

public final class DeferredCall implements Runnable {
    public final Callback handler;

    public final DisplayUtils task;

    /**
     * Stored, but every case in run, including default, makes the same onResult call with the same
     * fields, so every value behaves the same.
     */
    public final int kind;

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                Callback callback1 = this.handler;
                DisplayUtils value1 = this.task;
                callback1.onResult(value1);
                return;
            case 2:
                Callback callback2 = this.handler;
                DisplayUtils value2 = this.task;
                callback2.onResult(value2);
                return;
            case 3:
                Callback callback3 = this.handler;
                DisplayUtils value3 = this.task;
                callback3.onResult(value3);
                return;
            case 4:
                Callback callback4 = this.handler;
                DisplayUtils value4 = this.task;
                callback4.onResult(value4);
                return;
            case 5:
                Callback callback5 = this.handler;
                DisplayUtils value5 = this.task;
                callback5.onResult(value5);
                return;
            default:
                Callback callback6 = this.handler;
                DisplayUtils value6 = this.task;
                callback6.onResult(value6);
        }
    }

    /**
     * All three fields are final and set once here. run calls handler without a null check, so a
     * null handler throws NullPointerException when run executes.
     */
    public DeferredCall(Callback handler, DisplayUtils result, int kind) {
        this.kind = kind;
        this.handler = handler;
        this.task = result;
    }
}
