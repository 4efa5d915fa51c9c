/*
 * Receives a message with an integer status, which ListenerAdapter treats as an HTTP status.
 */
package app.cloud.network;

public interface StatusListener {
    void onStatus(String message, int code);
}
