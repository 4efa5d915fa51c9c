package app.chain;

import veldenia.ambi.pages.AddressFormat;
import ops.ChainFullEntry;
import ops.PageOp;

public final class ChainTwoG implements PageOp {
    public static final ChainTwoG INSTANCE = new ChainTwoG();
    static {
        // Nested inside out: ChainLink(1) is bound first, then wrapped at indices 2 and 3; finish
        // receives the outermost bind.
        AddressFormat.finish(
                AddressFormat.bind(ChainMarker.class,
                AddressFormat.indexed(
                        AddressFormat.bind(ChainMarker.class,
                AddressFormat.indexed(
                        AddressFormat.bind(ChainMarker.class, new ChainLink(1)),
2)),
3)));
    }
    @Override public void apply(Object value, Object entry) {
        AddressFormat.accept(value);
// Cast fails after accept has run.
ChainFullEntry done = (ChainFullEntry) entry;
        // This op has no implementation and always fails.
        throw null;
    }
}
