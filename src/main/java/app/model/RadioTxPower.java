package app.model;

/**
 * Three transmit power settings, with ALL caching values().
 */
public enum RadioTxPower {
    RadioTxPowerDefault,
    RadioTxPower8dB,
    RadioTxPower4dB;

    public static final RadioTxPower[] ALL = values();
}
