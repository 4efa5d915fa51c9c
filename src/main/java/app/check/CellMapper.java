package app.check;

/**
 * The state of a pending result as NodeAccessor changes it: its value once set, the stack of
 * listeners to run when it is, and the stack of threads waiting for it.
 */
public class CellMapper {
    public volatile Object value;
    public volatile OptionalMapper listeners;
    public volatile UiRunnable waiters;
}
