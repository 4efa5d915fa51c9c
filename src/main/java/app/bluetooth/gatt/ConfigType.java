/*
 * Lists the configuration kinds. ALL caches values() so an ordinal can be mapped back without
 * copying the array each time.
 */
package app.bluetooth.gatt;

public enum ConfigType {
    ConfigTypeUnit,
    ConfigTypeScene,
    ConfigTypeTimer,
    ConfigTypePassiveUnit,
    ConfigTypeAnimation,
    ConfigTypeGeneral,
    ConfigTypeDaylight,
    ConfigTypeConditional,
    ConfigTypeCircadian,
    ConfigTypeGateway;

    public final static ConfigType[] ALL = values();
}
