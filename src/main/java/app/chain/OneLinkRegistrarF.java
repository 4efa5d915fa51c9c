package app.chain;

import veldenia.ambi.pages.AddressFormat;
import ops.PageCallback;
import ops.PageOp;

public final class OneLinkRegistrarF implements PageOp {

    public static final OneLinkRegistrarF INSTANCE = new OneLinkRegistrarF();

    static {
        Class<FieldMarker> markerType = FieldMarker.class;
        // Runs once at class initialization, after INSTANCE is set; FieldMarker bound to
        // FieldTag(1), tagged 2, then bound again.
        AddressFormat.register(AddressFormat.bind(FieldMarker.class,
                AddressFormat.tag(AddressFormat.bind(markerType, new FieldTag(1)), 2)));
    }

    @Override
    public final void apply(Object value, Object context) {
        AddressFormat.acceptValue(value);
        // A non-PageCallback context fails this cast; null passes.
        PageCallback callback = (PageCallback) context;
        // always fails with a NullPointerException
        throw null;
    }
}
