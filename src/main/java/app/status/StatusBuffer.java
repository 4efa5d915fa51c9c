package app.status;

/**
 * Lamp status read from a driver's memory bank: the operating time in seconds, and the position of
 * the reading (-1 before anything was read).
 */
public final class StatusBuffer {
    public int position;
    public int operatingTime;
}
