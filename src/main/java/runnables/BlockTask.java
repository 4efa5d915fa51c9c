package runnables;

import app.model.BoolListener;

/**
 * Completes a sync block on the handler. Kind 26 is the block of a network that is not synced with
 * the cloud (private, demo): there is nothing to sync, so it completes as done.
 */
public final class BlockTask implements Runnable {
    public final int kind;
    public final Object block;

    public BlockTask(int kind, Object block) {
        this.kind = kind;
        this.block = block;
    }

    @Override
    public final void run() {
        ((BoolListener) this.block).onChanged(true);
    }
}
