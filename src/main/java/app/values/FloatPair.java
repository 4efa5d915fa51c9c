package app.values;

/**
 * Two floats handed back together, reused between calls (a spring's value and velocity); kind
 * tells the users apart (0 the spring state).
 */
public final class FloatPair {
    public final int kind;
    public float first;
    public float second;

    public FloatPair(int kind) {
        this.kind = kind;
    }
}
