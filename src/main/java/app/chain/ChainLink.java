package app.chain;

/**
 * The innermost value of a binding chain, numbered from 1.
 */
public final class ChainLink {
    public final int index;

    public ChainLink(int index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChainLink && (((ChainLink) other).index == this.index);
    }

    @Override
    public int hashCode() {
        return this.index;
    }

    @Override
    public String toString() {
        return "ChainLink(" + this.index + ")";
    }
}
