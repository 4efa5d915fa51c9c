/*
 * A single callback that takes no arguments and returns nothing.
 */
package veldenia.ambi.pages;

public interface Refreshable {
    public abstract void refresh2();
}
