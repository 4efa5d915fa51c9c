package app.callbacks;

/**
 * Function of one argument.
 */
public interface Transformer extends app.functions.GattUpdate {
    /**
     * Arguments and result are untyped, so callers cast them.
     */
    Object transform(Object input);

}
