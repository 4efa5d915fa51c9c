package app.handler;

/** Something a sentinel value can be asked to handle. */
public interface SentinelHandler {
    void handle();
}
