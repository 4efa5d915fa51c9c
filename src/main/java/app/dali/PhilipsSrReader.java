/*
 * Reads a vendor set of memory banks (50, 66, 68, 123 and 128) from one DALI device, with the
 * decoding done by StepCallback stages queued after each read. startRead and start read the
 * capabilities byte first and then continue to the energy counters. readOperatingTime fills in the
 * model name, using the cached bank 50 data when it is present. deviceName, capabilities and
 * unlockState are shared with StepCallback, which writes them while the request runs.
 */
package app.dali;

import app.actions.ActionDispatcher;
import app.bluetooth.gatt.DaliRequest;
import app.log.DeviceLog;
import app.notification.style.DelayedAction;
import veldenia.ambi.pages.CallbackAdapter;
import veldenia.ambi.util.UiUtils;

public final class PhilipsSrReader extends DeviceReader {

    /**
     * Cached model name. It is "-" when the name read returned no bytes, and that still counts as
     * cached.
     */
    public String deviceName;
    /**
     * Capabilities byte from bank 66. Its low two bits decide whether the energy counters are read
     * at all.
     */
    public int capabilities;
    /**
     * Counts consecutive energy reads that had status bit 0 set, and a clean read resets it to 0.
     * While it is nonzero, step 4 sends the unlock sequence.
     */
    public int unlockState;

    public static final byte [] UNLOCK_KEY = {0, 0, 0, 0, 0, 0, 0};

    public PhilipsSrReader(DaliDevice device) {
        super(device);
        this.unlockState = 0;
        // Throws NullPointerException here if the device has no unit.
        device.getUnit().getClass();
    }

    @Override
    public void startRead(Runnable next) {
        DaliListener previousListener;
        CallbackAdapter adapter;
        DaliDevice device;

        previousListener = this.listener;
        // next is wrapped twice, first in adapter 14 and then in adapter 15, which is handed to
        // enqueueRequest.
        adapter = new CallbackAdapter(this, 14, next);
        device = this.device;

        if (device != null) {
            DeviceLog.info("Start reading Philips SR data for A" + device.address);
            this.listener = previousListener;
            DaliRequest req = device.bus.enqueueRequest(true, new CallbackAdapter(this, 15, adapter));
            this.io = req;
            req.label = "SR Read A" + device.address;
            // Capabilities are read first so that step 2's readEnergyCounters can check them.
            req.readMembank(device.address, 66, 4, 1);
            req.enqueue(new StepCallback(this, 3));
            req.enqueue(new StepCallback(this, 2));
        }
    }

    /** Runs the read chain on a request the scanner already holds, as startRead does on its own. */
    public void start(DaliRequest req) {
        DaliDevice device = this.device;
        this.io = req;
        req.label = "SR Read A" + device.address;
        req.readMembank(device.address, 66, 4, 1);
        req.enqueue(new StepCallback(this, 3));
        req.enqueue(new StepCallback(this, 2));
    }

    @Override
    public void readOperatingTime(Runnable next) {
        DaliRequest req = super.ensureIo();
        req.label = "PhilipsSR read ID";
        readModelName(req);
        if (next != null) {
            // next must be a DelayedAction, otherwise this cast throws ClassCastException.
            req.enqueue(new ActionDispatcher(27, (DelayedAction) next));
        }
    }

    public void readModelName(DaliRequest req) {
        DaliDevice device = this.device;
        int address = device.address;
        String cachedName = this.deviceName;
        // Before reading the device, this looks for bank 50 already stored on the device as a hex
        // string. Bytes from offset 25 onward become the name, the same offset the live read below
        // uses.
        if (cachedName == null) {
            String key = DaliDevice.memoryBankName(50);
            Object obj = device.attributes.get(key);
            if(obj instanceof String){
                byte data[] = UiUtils.fromHex((String)obj);
                if (data != null && data.length > 25) {
                    cachedName = UiUtils.readString(data, 25, data.length - 25);
                    this.deviceName = cachedName;
                }
            }
            cachedName = this.deviceName;
        }
        if (cachedName != null) {
            device.model = cachedName;
            device.setAttribute(cachedName, "model");
            DaliListener listener = this.listener;
            if (listener != null) {
                listener.onPropertySet(device, "model", cachedName);
            }
        } else {
            // Reached only when no name is known. Step 1 turns these 40 bytes into the name.
            req.readMembank(address, 50, 25, 40);
            req.enqueue(new StepCallback(this, 1));
        }
    }

    public void readEnergyCounters(DaliRequest req) {
        // When both low capability bits are clear, the counters are marked n/a instead of read.
        if ((this.capabilities & 3) == 0) {
            DaliListener listener = this.listener;
            DaliDevice device = this.device;
            if (listener != null) {
                listener.onPropertyChanged(device, "SR_Energy", "n/a", "SR Energy Counters");
            }
        } else {
            DaliDevice device = this.device;
            req.readMembank(device.address, 68, 4, 19);
            req.enqueue(new StepCallback(this, 5));
        }
        // Step 4 is queued in both cases and chooses between unlocking and reading the remaining
        // banks.
        req.enqueue(new StepCallback(this, 4));
    }
}
