/*
 * Completes a DALI memory-bank read for a backend request. When data arrives, it labels the
 * request with the address range that was read and passes it to BackendGateway.sendDaliResponse,
 * which reports the DaliRequest's buffers.
 */
package app.foreign;

import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.DataCallback;

import veldenia.ambi.pages.PayloadHolder;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReadMemoryCallback implements DataCallback {

    public final BackendGateway gateway;
    public final PayloadHolder request;
    public final int bank;
    public final int start;
    public final int count;
    public final DaliRequest callback;

    public ReadMemoryCallback(BackendGateway backendGateway, PayloadHolder loadMessageTask, int bank, int start, int count, DaliRequest captureWrite) {
        this.gateway = backendGateway;
        this.request = loadMessageTask;
        this.bank = bank;
        this.start = start;
        this.count = count;
        this.callback = captureWrite;
    }

    /**
     * The received bytes are not used. The range is inclusive, so bank 1, start 0 and count 4 give
     * "READ MB1 [0..3]". The request payload is edited in place and must be updated before
     * sendDaliResponse reads "execute".
     */
    @Override
    public final void onData(byte[] data) {
        PayloadHolder request = this.request;
        Object[] args = new Object[3];
        int bank = this.bank;
        int start = this.start;
        int count = this.count;

        BackendGateway gateway = this.gateway;
        try {
            JSONObject payload = (JSONObject) request.payload;
            args[0] = bank;
            args[1] = start;
            args[2] = start + count - 1;
            payload.put("execute", String.format("READ MB%d [%d..%d]", args));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        gateway.sendDaliResponse(request, callback);
    }
}
