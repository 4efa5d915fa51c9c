package sizeclass;

/**
 * The size class of a window, from its size in pixels and the display density.
 */
public final class SizeClass {
    public final WidthClass widthClass;
    public final float widthDp;
    public final float heightDp;

    private SizeClass(WidthClass widthClass, float widthDp, float heightDp) {
        this.widthClass = widthClass;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public static SizeClass compute(int widthPx, float density, int heightPx) {
        float widthDp = widthPx / density;
        float heightDp = heightPx / density;
        return new SizeClass(WidthClass.fromWidthDp(widthDp), widthDp, heightDp);
    }
}
