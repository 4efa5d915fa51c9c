package app.chain;

import veldenia.ambi.pages.AddressFormat;
import ops.PageCallback;
import ops.PageOp;

public final class ZeroLinkRegistrarD implements PageOp {

    public static final ZeroLinkRegistrarD INSTANCE = new ZeroLinkRegistrarD();

    static {
        // Runs once at class initialization; a single FieldMarker-to-FieldTag(1) binding with no
        // tag layers.
        AddressFormat.register(AddressFormat.bind(FieldMarker.class, new FieldTag(1)));
    }

    @Override
    public final void apply(Object value, Object context) {
        AddressFormat.acceptValue(value);
        PageCallback callback = (PageCallback) context;
        // always fails with a NullPointerException
        throw null;
    }
}
