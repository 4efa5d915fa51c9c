package tracking;

/** Reads the one stored value its implementation is set up for. */
public interface Tracker {
    Object readFlag();
}
