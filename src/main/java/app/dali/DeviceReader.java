package app.dali;

import app.actions.ActionDispatcher;
import app.bluetooth.gatt.DaliRequest;
import app.log.DeviceLog;
import app.log.RunOnceOnUiRunnable;

/**
 * Base for the tag-specific readers; all of its requests are queued on the single request held in
 * io.
 */
public abstract class DeviceReader {

    /** Device to query. */
    public final DaliDevice device;

    /** Active I/O request, or null */
    public DaliRequest io;

    public boolean active;
    public boolean refreshAll, refreshOperating;
    public DaliListener listener;

    public DeviceReader(DaliDevice unit) {
        io = null;
        active = true;
        listener = null;
        refreshAll = true;
        refreshOperating = true;
        device = unit;
    }

    /**
     * Start a new I/O request.
     */
    public abstract void startRead(Runnable callback);

    /**
     * Both defaults only call appendCallback(null), which does nothing; the runnable is ignored.
     */
    public void readOperatingTime(Runnable runnable) {
        appendCallback(null);
    }

    public void readLampTime() {
        appendCallback(null);
    }

    public final void notifyValue(Object value, String key, String context) {
        if (device != null) {
            // The attribute is written before the listener is told, so the listener reads the new
            // value.
            device.setAttribute(value, key);
        }

        if (listener != null) {
            listener.onPropertyChanged(device, key, value, context);
        }
    }

    /**
     * Returns the active I/O request, creating one on the bus if there is none.
     */
    public final DaliRequest ensureIo() {
        if (io == null) {
            DeviceLog.error("DALIDeviceReader: NO ACTIVE I/O YET", null);

            // Creates the request on the device's bus, bound to this reader.
            io = device.bus.enqueueRequest(true, new ActionDispatcher(24, this));
            io.label = "DALIDeviceReader";
        }

        return io;
    }

    /**
     * Runs the given runnable when the request completes; a failed request clears the active flag.
     */
    public final void runWhenDone(DaliRequest request, Runnable runnable) {
        if (runnable != null) {
            // Mode 1: the runnable still runs, but a request that is not ready clears the active
            // flag.
            request.enqueue(new ReaderCallback(this, runnable, 1));
        }
    }

    /**
     * Continues the active device reader. If currently no reader is active a new one is created.
     *
     * The optional function is called when the preceding operations have been finished.
     */
    public final void appendCallback(RunOnceOnUiRunnable runnable) {
        // A request is created only when there is a runnable to queue.
        if (io == null && runnable != null) {
            DeviceLog.warn("DALIDeviceReader: appendCallback for null I/O");
            ensureIo();
        }

        if (runnable != null && io != null) {
            io.enqueue(new ReaderCallback(this, runnable, 0));
        }
    }

    /**
     * Cancels all I/O queued through this object.
     */
    public final void cancelIo() {
        if (io != null && device != null) {
            DeviceLog.info(io.label + ": cancelDaliIO");

            // Cleared before cancelling; io is dropped so the next ensureIo starts a new request.
            active = false;

            device.bus.cancelRequest(io, false);
            io = null;
        }
    }

}
