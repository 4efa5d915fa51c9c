package app.check;

/**
 * The innermost value of a binding chain of the *PageHandler ops, numbered from 1.
 */
public final class PageSpec {
    public final int index;

    public PageSpec(int index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PageSpec && (((PageSpec) other).index == this.index);
    }

    @Override
    public int hashCode() {
        return this.index;
    }

    @Override
    public String toString() {
        return "PageSpec(" + this.index + ")";
    }
}
