package app.result;

/** The result of a suspending call that finished without a value. */
public final class Completion {
    public static final Object INSTANCE = kotlin.Unit.INSTANCE;

    private Completion() {
    }
}
