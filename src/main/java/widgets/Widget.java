package widgets;

/**
 * A laid-out element: its size, how each axis is sized (dimensionBehaviour, 3 wrapping the
 * content), the match-constraint mode of each axis, its ratio and baseline.
 */
public class Widget {
    public final int[] dimensionBehaviour = new int[2];
    public final int[] matchConstraint = new int[2];
    public float dimensionRatio;
    public boolean hasBaseline;
    public int baselineDistance;
    public int minWidth;
    public int minHeight;
    private int width;
    private int height;

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /** The width never goes below minWidth. */
    public void setWidth(int width) {
        this.width = Math.max(width, this.minWidth);
    }

    public void setHeight(int height) {
        this.height = Math.max(height, this.minHeight);
    }
}
