package app.check;

/**
 * Key type of the bindings the *PageHandler ops build in their static blocks.
 */
public final class PageType {
    private PageType() {
    }
}
