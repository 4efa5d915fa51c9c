package app.check;

/**
 * The innermost value of a binding chain of the DescriptorRegistry* ops, numbered from 1.
 */
public final class RowTag {
    public final int index;

    public RowTag(int index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RowTag && (((RowTag) other).index == this.index);
    }

    @Override
    public int hashCode() {
        return this.index;
    }

    @Override
    public String toString() {
        return "RowTag(" + this.index + ")";
    }
}
