/*
 * Receives an HTTP status code with the parsed or raw response body.
 */
package app.cloud.network;

public interface ResponseCallback {
    void onResult(int status, Object data);
}
