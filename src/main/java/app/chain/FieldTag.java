package app.chain;

/**
 * The innermost value of a binding chain, numbered from 1.
 */
public final class FieldTag {
    public final int index;

    public FieldTag(int index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FieldTag && (((FieldTag) other).index == this.index);
    }

    @Override
    public int hashCode() {
        return this.index;
    }

    @Override
    public String toString() {
        return "FieldTag(" + this.index + ")";
    }
}
