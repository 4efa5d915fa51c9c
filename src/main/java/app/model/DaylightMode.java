/*
 * Five daylight modes. VALUES caches values(), so index lookups skip making a new array each time.
 */
package app.model;

public enum DaylightMode {
    DaylightModeNone,
    DaylightModeOpenLoop,
    DaylightModeClosedLoop,
    DaylightModeBasic,
    DaylightModePassThrough;
    
    public static final DaylightMode[] VALUES = values();

    DaylightMode() {
    }
}
