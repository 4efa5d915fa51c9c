package app.model;

/**
 * Callback invoked with the network whose node changed.
 */
public interface NodeListener {
    void onNodeChanged(Network2 network2);
}
