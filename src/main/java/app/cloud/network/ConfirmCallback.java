/*
 * Receives the answer to a yes-or-no confirmation.
 */
package app.cloud.network;

public interface ConfirmCallback {
    void onConfirm(boolean yes);
}
