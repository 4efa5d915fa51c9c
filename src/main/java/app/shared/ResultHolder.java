package app.shared;

/**
 * Four values read back from a DALI device in two requests (the colour temperature limits of a
 * tunable-white device), kept until all of them are in.
 */
public final class ResultHolder {
    public int first;
    public int second;
    public int third;
    public int fourth;
}
