package app.holder;

/**
 * An object a CacheHelper of type 29 holds on to; it is kept as it is and offers nothing to call.
 */
public interface HeldObject {
}
