/*
 * Reads three memory banks from one DALI device and passes each reply to a DataParser stage. The
 * constructor sets the sequencer's start and end, and the status buffer's position, to -1 before
 * anything is read. startRead wraps the caller's callback in two CallbackAdapter layers and gives
 * the outer one to the bus request. PRODUCTS pairs model names with numeric product codes.
 */
package app.dali;

import java.util.Arrays;

import app.bluetooth.gatt.DaliRequest;
import app.model.Vector3;
import app.product.ProductInfo;
import app.status.StatusBuffer;
import app.window.SequenceState;
import veldenia.ambi.pages.AddressFormat;
import veldenia.ambi.pages.CallbackAdapter;

public final class TridonicDeviceReader extends DeviceReader {

    public final StatusBuffer statusBuffer;
    public final SequenceState sequencer;
    public final Vector3 queue;

    public static final ProductInfo[] PRODUCTS = {
        new ProductInfo("OTi 50 DX", 46135780349L),
        new ProductInfo("OTi 30 DX", 46135780332L),
        new ProductInfo("OTi 85 DX", 4052899552753L)
    };

    public TridonicDeviceReader(DaliDevice device) {
        super(device);

        this.queue = new Vector3();
        SequenceState state = new SequenceState();
        int[] stateSlots = new int[6];
        state.end = -1;
        state.start = -1;
        Arrays.fill(stateSlots, -1);
        this.sequencer = state;
        StatusBuffer buffer = new StatusBuffer();
        int[] bufferSlots = new int[5];
        buffer.position = -1;
        Arrays.fill(bufferSlots, -1);
        this.statusBuffer = buffer;
    }

    @Override
    public void startRead(Runnable onDone) {
        DaliListener daliListener = this.listener;
        CallbackAdapter adapter = new CallbackAdapter(this, 12, onDone);
        DaliDevice device = this.device;
        // With no device or no bus, nothing is queued and onDone is never handed to a request.
        if (device != null) {
            DaliBus bus = device.bus;
            if (bus != null) {
                this.listener = daliListener;
                DaliRequest request = bus.enqueueRequest(true, new CallbackAdapter(this, 13, adapter));
                this.io = request;
                int address = device.address;
                request.label = AddressFormat.format("DEXAL Read A", address);
                // Banks 29, 30 and 36 are read in this order and parsed by DataParser stages 0, 1
                // and 2.
                request.readMembankWithCallback(address, 29, 5, 5, new DataParser(this, 0));
                request.readMembankWithCallback(address, 30, 6, 3, new DataParser(this, 1));
                request.readMembankWithCallback(address, 36, 5, 8, new DataParser(this, 2));
            }
        }
    }
}
