package app.heartbeat;

import futures.ResultFuture;

/** Hands out the stored heartbeats, encoded, and clears them. */
public interface HeartbeatReader {
    ResultFuture fetchHeartbeats();
}
