package app.chain;

/**
 * Declares no members; only subclasses of it can be instantiated.
 */
public abstract class AbstractBaseK3 {
}
