/*
 * Lists the pairing states a Hue gateway controller moves through.
 */
package app.hue;

public enum GatewayState {

    GatewayResolving, GatewayPaired, GatewayUnpaired;

    public static final GatewayState[] ALL_STATES = GatewayState.values();

}
