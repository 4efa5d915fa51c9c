package app.chain;

import veldenia.ambi.pages.AddressFormat;
import ops.ChainFullEntry;
import ops.PageOp;

public final class ChainZeroC implements PageOp {
    public static final ChainZeroC INSTANCE = new ChainZeroC();
    static {
        // Single level: ChainLink(1) is bound with no indexed wrapper around it.
        AddressFormat.finish(
                AddressFormat.bind(ChainMarker.class, new ChainLink(1)));
    }
    @Override public void apply(Object value, Object entry) {
        // Runs before the cast, whatever entry's type.
        AddressFormat.accept(value);
ChainFullEntry done = (ChainFullEntry) entry;
        // This op has no implementation and always fails.
        throw null;
    }
}
