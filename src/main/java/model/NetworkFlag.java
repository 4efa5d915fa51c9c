package model;

/**
 * An on/off state of a network that pages ask for (its capabilities, options and roles), read as
 * a field or through isEnabled() and isActive(). The options and roles follow the network's
 * mode: EnOcean switches and sensors are set up over NFC, which the tag reader (TagReadTask)
 * refuses on a network whose mode is not fast or is long range.
 */
public final class NetworkFlag {
    /** The capabilities' state; nothing sets this yet. */
    public boolean enabled;
    /** The network whose mode the options and roles follow; null for the capabilities. */
    private final Network2 network;

    public NetworkFlag() {
        this(null);
    }

    public NetworkFlag(Network2 network) {
        this.network = network;
    }

    public boolean isEnabled() {
        return network != null ? network.mode.isFastMode() && !network.isLongRange() : enabled;
    }

    public boolean isActive() {
        return isEnabled();
    }
}
