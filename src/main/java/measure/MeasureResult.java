package measure;

/**
 * What a measure pass is asked for (behaviours and dimensions of both axes) and what it answers
 * (measured size and baseline). One instance is reused for every child.
 */
public final class MeasureResult {
    public int horizontalBehaviour;
    public int verticalBehaviour;
    public int horizontalDimension;
    public int verticalDimension;
    public int measuredWidth;
    public int measuredHeight;
    public int measuredBaseline;
    public boolean measuredHasBaseline;
    public boolean needsSolverPass;
    public boolean useCurrentDimensions;
}
