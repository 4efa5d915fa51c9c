package app.device;

/**
 * Where a DALI device found on a controller's bus stands against the network: newly found, already
 * known, known and answering, known but silent, in conflict with another unit, or removed.
 */
public enum DeviceState {
    NEW_DEVICE,
    OLD_DEVICE,
    ONLINE,
    OFFLINE,
    CONFLICT,
    REMOVED
}
