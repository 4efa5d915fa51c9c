package app.remote;

/** A call run against a connected client; result is the task source the answer completes. */
public interface RemoteCall {
    void accept(Object client, Object result);
}
