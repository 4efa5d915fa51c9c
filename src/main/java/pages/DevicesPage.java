package pages;

import java.util.ArrayList;

import app.device.CompositeController;

/**
 * Posted by CompositeController for the first change queued after a flush: hands all pending
 * changes on to the controllers in one batch and lets the next change post again.
 */
public final class DevicesPage implements Runnable {
    public final CompositeController controller;

    public DevicesPage(CompositeController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        CompositeController composite = this.controller;
        ArrayList changed;
        // Changes queued while the batch goes out wait in pending and post a new flush.
        synchronized (composite.pending) {
            composite.handlerPosted = false;
            changed = new ArrayList(composite.pending);
            composite.pending.clear();
        }
        composite.onBatch(changed);
    }
}
