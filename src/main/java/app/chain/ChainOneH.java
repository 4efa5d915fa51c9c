package app.chain;

import veldenia.ambi.pages.AddressFormat;
import ops.ChainFullEntry;
import ops.PageOp;

public final class ChainOneH implements PageOp {
    public static final ChainOneH INSTANCE = new ChainOneH();
    static {
        // ChainLink(1) is bound first, then wrapped once at index 2; finish receives the outer
        // bind.
        AddressFormat.finish(
                AddressFormat.bind(ChainMarker.class,
                AddressFormat.indexed(
                        AddressFormat.bind(ChainMarker.class, new ChainLink(1)),
2)));
    }
    @Override public void apply(Object value, Object entry) {
        // Runs before the cast below, whatever entry holds.
        AddressFormat.accept(value);
ChainFullEntry done = (ChainFullEntry) entry;
        // This op has no implementation and always fails.
        throw null;
    }
}
