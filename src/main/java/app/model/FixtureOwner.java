/*
 * Three ownership states; all caches values() so callers avoid a fresh array.
 */
package app.model;

public enum FixtureOwner {
    FixtureOwnerUnknown,
    FixtureOwnerShared,
    FixtureOwnerSelf;

    public static final FixtureOwner[] all = values();
}
