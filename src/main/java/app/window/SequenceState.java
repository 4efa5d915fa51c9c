package app.window;

/**
 * A counter read from a driver's memory bank: its current value and its maximum (255 each when
 * unset), and the slot range it came from (-1 before anything was read).
 */
public final class SequenceState {
    public int start;
    public int end;
    public int current;
    public int max;
}
