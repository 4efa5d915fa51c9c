package app.heartbeat;

/** Records a heartbeat for today. */
public interface HeartbeatRecorder {
    void submitHeartbeat();
}
