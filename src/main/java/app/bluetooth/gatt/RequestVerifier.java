/*
 * Check run on a DaliRequest; enqueue queues it as a step.
 */
package app.bluetooth.gatt;

public interface RequestVerifier {
    public void verify(DaliRequest request);
}
