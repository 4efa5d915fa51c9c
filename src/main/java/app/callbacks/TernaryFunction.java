package app.callbacks;

/**
 * Function of three arguments.
 */
public interface TernaryFunction extends kotlin.Function {
    /**
     * Arguments and result are untyped, so callers cast them.
     */
    Object combineThree(Object first, Object second, Object third);

}
