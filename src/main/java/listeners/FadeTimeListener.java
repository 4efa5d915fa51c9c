package listeners;

import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.RequestVerifier;
import app.dali.Dali2DeviceReader;
import app.dali.DaliBus;
import app.dali.DaliDevice;
import app.dali.DaliListener;
import app.dali.ResultCallback;
import app.log.DeviceLog;

/**
 * Kind 0, a step of a DALI-2 reader's request: parses memory bank 1 from the cached bytes instead
 * of reading it again. Kind 1, the answer of the "Set FADE TIME" dialog of the DALI pages: stores
 * the entered fade time (0..15) in the gear at address, or in all gear for address -1.
 */
public final class FadeTimeListener implements RequestVerifier, ResultCallback {
    public final int kind;
    public final Object owner;
    public final int address;
    public final Object data;

    public FadeTimeListener(Dali2DeviceReader reader, int address, byte[] data) {
        this.kind = 0;
        this.owner = reader;
        this.address = address;
        this.data = data;
    }

    public FadeTimeListener(Object page, int address, DaliBus bus) {
        this.kind = 1;
        this.owner = page;
        this.address = address;
        this.data = bus;
    }

    @Override
    public final void verify(DaliRequest request) {
        Dali2DeviceReader reader = (Dali2DeviceReader) this.owner;
        DaliDevice device = reader.device;
        DaliListener listener = reader.listener;
        if (listener != null) {
            listener.onPropertyChanged(device, "_MB1_title", "", "MB1 OEM extensions (DT50):");
        }
        reader.parseOemInfo((byte[]) this.data);
    }

    @Override
    public final void onResult(Object result, boolean success) {
        if (!success || result == null) {
            return;
        }
        int fadeTime;
        try {
            fadeTime = Integer.parseInt(result.toString().trim());
        } catch (NumberFormatException e) {
            DeviceLog.warn("Set fade time: not a number: " + result);
            return;
        }
        if (fadeTime < 0 || fadeTime > 15) {
            DeviceLog.warn("Set fade time: out of range: " + fadeTime);
            return;
        }
        DaliBus bus = (DaliBus) this.data;
        byte addr = DaliRequest.addressByte(this.address);
        // DTR0 = fade time, then STORE DTR AS FADE TIME (46), sent twice as every configuration
        // command.
        byte[] command = {(byte) 0xA3, (byte) fadeTime, addr, (byte) 0x2E, addr, (byte) 0x2E};
        DeviceLog.info("Set fade time " + fadeTime + " on " + (this.address < 0 ? "all" : "A" + this.address));
        DaliRequest request = bus.enqueueRequest(false, null);
        request.label = "Set fade time";
        request.queueCommand(command, 0, command.length / 2, 0, 0);
    }
}
