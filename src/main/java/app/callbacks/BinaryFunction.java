package app.callbacks;

/**
 * Function of two arguments.
 */
public interface BinaryFunction extends app.functions.GattUpdate {
    /**
     * Arguments and result are untyped, so callers cast them.
     */
    Object combine(Object first, Object second);

}
