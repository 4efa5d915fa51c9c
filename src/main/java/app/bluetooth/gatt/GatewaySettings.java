package app.bluetooth.gatt;

/**
 * Settings of a Bluetooth gateway (BaseGateway.settings). NetworkConfiguration sends no config
 * entries to a gateway in mode 2.
 */
public final class GatewaySettings {
    /** nothing sets this yet */
    public int mode;
}
