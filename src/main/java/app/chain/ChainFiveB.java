package app.chain;

import veldenia.ambi.pages.AddressFormat;
import ops.ChainFullEntry;
import ops.PageOp;

public final class ChainFiveB implements PageOp {
    public static final ChainFiveB INSTANCE = new ChainFiveB();
    static {
        // Nested inside out: ChainLink(1) is bound first, then wrapped at indices 2 through 6,
        // five levels; finish receives only the outermost bind.
        AddressFormat.finish(
                AddressFormat.bind(ChainMarker.class,
                AddressFormat.indexed(
                        AddressFormat.bind(ChainMarker.class,
                AddressFormat.indexed(
                        AddressFormat.bind(ChainMarker.class,
                AddressFormat.indexed(
                        AddressFormat.bind(ChainMarker.class,
                AddressFormat.indexed(
                        AddressFormat.bind(ChainMarker.class,
                AddressFormat.indexed(
                        AddressFormat.bind(ChainMarker.class, new ChainLink(1)),
2)),
3)),
4)),
5)),
6)));
    }
    @Override public void apply(Object value, Object entry) {
        AddressFormat.accept(value);
// A non-ChainFullEntry throws ClassCastException here, after accept has already run.
ChainFullEntry done = (ChainFullEntry) entry;
        // This op has no implementation and always fails.
        throw null;
    }
}
