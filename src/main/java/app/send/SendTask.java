package app.send;

import app.dali.DaliDevice;
import app.device.DeviceRecord;
import app.device.DeviceState;
import app.device.sync.DeviceSession;
import app.device.sync.DeviceSet;
import app.log.DeviceLog;

/**
 * Work that a DeviceSession hands to its executor for a DALI bus callback. Kind 3: a memory bank
 * of device was read (and stored on the device by the scanner) during the session's scan; bank 0
 * records the device in the run's set, and the page is told which device is being read, as for a
 * property update.
 */
public final class SendTask implements Runnable {
    public final DeviceSession session;
    public final DaliDevice device;
    public final int bank;
    public final byte[] data;
    public final int kind;

    public SendTask(DeviceSession session, DaliDevice device, int bank, byte[] data, int kind) {
        this.session = session;
        this.device = device;
        this.bank = bank;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                DeviceLog.info(this.device + ": MB" + this.bank + " read, " + (this.data != null ? this.data.length : 0) + " bytes");
                // A session that has finished or been rejected holds no device set any more.
                if (this.session.deviceSet != null) {
                    if (this.bank == 0) {
                        record(this.session.deviceSet, this.device);
                    }
                    this.session.sendPeerRequest(this.device);
                }
                return;
            default:
                throw new IllegalStateException("no send task of kind " + this.kind);
        }
    }

    /**
     * Bank 0 tells the device's serial: a node the run started with is seen online, a device no
     * node has joins the run as a new one (its type is read when the scan is done).
     */
    private static void record(DeviceSet set, DaliDevice device) {
        long serial = device.getSerial();
        synchronized (set.items) {
            for (Object item : set.items) {
                DeviceRecord record = (DeviceRecord) item;
                if (record.serial == serial) {
                    record.state = DeviceState.ONLINE;
                    return;
                }
            }
            set.items.add(DeviceSession.toDeviceItem(device, null));
        }
    }
}
