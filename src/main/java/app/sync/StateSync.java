package app.sync;

import model.Network2;

/** The network whose units take the states read back from the cloud (TaskRunnable kind 5). */
public final class StateSync {
    public final Network2 network;

    public StateSync(Network2 network) {
        this.network = network;
    }
}
