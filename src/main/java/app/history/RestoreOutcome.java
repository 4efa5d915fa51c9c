package app.history;

/**
 * How a virtual node run ended, or what it is asked to do. The observer on the virtual nodes page
 * picks its message by ordinal, so the order stays: Success and ScanAndReadMB show no message,
 * UpdateFailed and Conflict share one, and Conflict alone offers to go on.
 */
public enum RestoreOutcome {
    Success,
    Timeout,
    ScanAndReadMB,
    ExceedLicenseLimit,
    ExceedDaliLimit,
    ExceedVeldeniaLimit,
    UpdateFailed,
    Conflict
}
