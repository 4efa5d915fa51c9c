package app.callbacks;

/**
 * Function of two arguments.
 */
public interface BinaryFunction extends kotlin.Function {
    /**
     * Arguments and result are untyped, so callers cast them.
     */
    Object combine(Object first, Object second);

}
