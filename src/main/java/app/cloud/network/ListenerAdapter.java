/*
 * Adapts result and status callbacks onto a ScopedCallback. onResult always forwards code 8 with
 * the data and drops the incoming code. onStatus converts the HTTP status through
 * GatewayConnector.mapHttpStatus and forwards the message. Both switch branches of each method act
 * the same.
 */
package app.cloud.network;

import veldenia.ambi.gateway.cloud.GatewayConnector;

public final class ListenerAdapter implements StatusListener, ResponseCallback {

    public final int mode;

    public final ScopedCallback scopedCallback;

    public ListenerAdapter(ScopedCallback scopedCallback, int i) {
        this.mode = i;
        this.scopedCallback = scopedCallback;
    }

    @Override
    public void onResult(int i, Object obj) {
        switch (this.mode) {
            case 1:
                // Code 8 makes ScopedCallback sync the network before notifying.
                this.scopedCallback.onResult(8, obj);
                return;
            default:
                this.scopedCallback.onResult(8, obj);
                return;
        }
    }

    @Override
    public void onStatus(String str, int httpCode) {
        switch (this.mode) {
            case 0:
                this.scopedCallback.onResult(GatewayConnector.mapHttpStatus(httpCode), str);
                return;
            default:
                this.scopedCallback.onResult(GatewayConnector.mapHttpStatus(httpCode), str);
                return;
        }
    }
}
