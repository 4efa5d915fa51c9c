package app.cloud.network;

/**
 * Receives a result status and payload; the adapters here pass 8 on success.
 */
public interface ResultCallback {
    void onResult(int status, Object data);
}
