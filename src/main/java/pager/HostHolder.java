package pager;

/** Hands a pager's host fragment to its PageAdapter, which takes the pages from it. */
public final class HostHolder {
    public final Object host;

    public HostHolder(Object host) {
        this.host = host;
    }
}
