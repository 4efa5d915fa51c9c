package sizeclass;

/**
 * Window width buckets: compact below 600dp, medium below 840dp, expanded from 840dp.
 */
public enum WidthClass {
    COMPACT, MEDIUM, EXPANDED;

    public static WidthClass fromWidthDp(float widthDp) {
        if (widthDp < 0) {
            throw new IllegalArgumentException("width must be positive: " + widthDp);
        }
        if (widthDp < 600) {
            return COMPACT;
        }
        return widthDp < 840 ? MEDIUM : EXPANDED;
    }
}
