/*
 * Four startup modes; modes caches values() in declaration order.
 */
package app.model;

public enum UnitStartupMode {
    UnitStartupModeDefault,
    UnitStartupModeLast,
    UnitStartupModeScene,
    UnitStartupModeCount;

    public static final UnitStartupMode[] modes = values();
}
