package app.core3;

/** Handles an error; true when it was dealt with. */
public abstract class BaseErrorHandler {
    public abstract boolean onError(Throwable error);
}
