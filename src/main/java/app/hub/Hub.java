package app.hub;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Optional;

import app.dali.DaliBus;
import app.dali.DaliDevice;
import app.dali.DaliScanner;
import app.log.DeviceLog;
import app.model.Unit;
import app.vnode.NodeController;

/**
 * What the sessions of one virtual node host share: its node controller, the DALI bus of the host
 * unit and the scanner running on it, the DALI indexes picked for the next run (one bit each in
 * mask), the node configurations read during a run (by DALI serial) and the state of the run.
 */
public final class Hub {
    public final NodeController controller;
    public DaliBus bus;
    public DaliScanner scanner;
    public int mask;
    public final HashMap cache = new HashMap();
    public int attempts;
    public int state;

    public Hub(NodeController controller) {
        this.controller = controller;
        Unit host = controller != null ? controller.unit : null;
        this.bus = host != null ? host.getDaliBus() : null;
    }

    /** Text for a run's result: the date and time it was produced. */
    public static String defaultLabel() {
        return currentTimeText();
    }

    /** The current date and time, formatted as the discovery time of the node controller. */
    public static String currentTimeText() {
        return DateFormat.getDateTimeInstance(1, 3, Locale.getDefault()).format(new Date());
    }

    public final void setState(int state) {
        DeviceLog.info("Hub: state " + this.state + " -> " + state);
        this.state = state;
    }

    /** Forgets the node configurations read in the last run. */
    public final void clear() {
        synchronized (this.cache) {
            this.cache.clear();
        }
    }

    /** Starts a new run: what was read and picked is forgotten; the state stays as set. */
    public final void reset() {
        clear();
        this.mask = 0;
        this.attempts = 0;
    }

    /** The device on the host's DALI bus with this serial, if the bus knows it. */
    public final Optional findDevice(long serial) {
        DaliBus bus = this.bus;
        if (bus == null) {
            return Optional.empty();
        }
        for (DaliDevice device : bus.snapshotDevices()) {
            if (device.getSerial() == serial) {
                return Optional.of(device);
            }
        }
        return Optional.empty();
    }
}
