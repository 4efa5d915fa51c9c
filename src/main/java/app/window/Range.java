package app.window;

/**
 * The slots that a queued DALI request reserves in its request's response sequence: the first
 * slot and how many follow.
 */
public final class Range {
    public final int start;
    public final int count;

    public Range(int start, int count) {
        this.start = start;
        this.count = count;
    }

    @Override
    public String toString() {
        return "Range[" + start + ", " + count + "]";
    }
}
