package executors;

/** Told the result of a background call, or the exception it threw. */
public interface Completion {
    void onSuccess(Object result);

    void onError(Exception e);
}
