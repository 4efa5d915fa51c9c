package app.callbacks;

/**
 * Function of one argument.
 */
public interface Transformer extends kotlin.Function {
    /**
     * Arguments and result are untyped, so callers cast them.
     */
    Object transform(Object input);

}
