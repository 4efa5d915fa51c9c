/*
 * Kinds of fixture; ALL caches values() so lookups by ordinal need no new array.
 */
package app.model;

public enum FixtureType {
    FixtureTypeLuminaire,
    FixtureTypeDriver,
    FixtureTypeBatterySwitch,
    FixtureTypePushButton,
    FixtureTypeSensor,
    FixtureTypeBatterySensor,
    FixtureTypeGateway;

    public static final FixtureType[] ALL = values();
}
