package app.layout;

/**
 * A view's padding with start and end in place of left and right, so it reads the same under
 * either layout direction.
 */
public final class RelativePadding {
    public int start;
    public int top;
    public int end;
    public int bottom;
}
