package app.chain;

/**
 * Key type of the bindings the *LinkRegistrar* ops build in their static blocks.
 */
public final class FieldMarker {
    private FieldMarker() {
    }
}
