package rpc;

import android.os.Bundle;

import net.torranor.NotifyTask;

/**
 * One request to the Play services messenger: its id, the message code (what), its data, and
 * whether an answer is expected (expectsResponse 1) or not (0). An answer's "data" bundle is the
 * result; a one-way request is done when the service acknowledges it, or fails when the service
 * says it does not support it.
 */
public final class GmsRequest extends NotifyTask {
    public final int expectsResponse;

    public GmsRequest(int requestId, int what, Bundle data, int expectsResponse) {
        super(requestId, what, data);
        this.expectsResponse = expectsResponse;
    }

    @Override
    public boolean expectsResponse() {
        return this.expectsResponse != 0;
    }

    @Override
    public void handleResponse(Bundle response) {
        if (expectsResponse()) {
            Bundle data = response.getBundle("data");
            finish(data != null ? data : Bundle.EMPTY);
        } else if (response.getBoolean("unsupported", false)) {
            fail(new java.io.IOException("Unsupported"));
        } else {
            finish(null);
        }
    }
}
