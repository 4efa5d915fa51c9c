/*
 * Runs a DeviceReader callback when a queued DALI request reaches it, updating the reader's active
 * flag first.
 */
package app.dali;

import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.RequestVerifier;

public final class ReaderCallback implements RequestVerifier {
    public final Runnable callback;
    public final DeviceReader reader;
    public final int mode;

    public ReaderCallback(DeviceReader reader, Runnable runnable, int mode) {
        this.mode = mode;
        this.reader = reader;
        this.callback = runnable;
    }

    @Override
    public void verify(DaliRequest request) {
        // Mode 0, used by appendCallback, sets active to true; other modes, such as 1 from
        // runWhenDone, keep it true only if the request is ready.
        switch (mode) {
            case 0:
                reader.active = true;

                if (callback != null) {
                    callback.run();
                }
                break;

            default:
                // A request that did not succeed clears the active flag
                if (request != null) {
                    reader.active = reader.active && request.ready;
                }

                if (callback != null) {
                    callback.run();
                }
                break;
        }
    }
}
