package spans;

/**
 * A span object and the range [start, end) of the text it is set on. The renderers apply it with
 * setSpan when they bind the text.
 */
public final class TextSpan {
    public final int start;
    public final int end;
    public final Object what;

    public TextSpan(int start, int end, Object what) {
        this.start = start;
        this.end = end;
        this.what = what;
    }
}
