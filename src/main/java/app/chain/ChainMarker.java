package app.chain;

/**
 * Key type of the bindings the Chain* ops build in their static blocks.
 */
public final class ChainMarker {
    private ChainMarker() {
    }
}
