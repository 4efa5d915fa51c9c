package app.chain;

import veldenia.ambi.pages.AddressFormat;
import ops.PageCallback;
import ops.PageOp;

public final class TwoLinkRegistrarL2 implements PageOp {

    public static final TwoLinkRegistrarL2 INSTANCE = new TwoLinkRegistrarL2();

    static {
        Class<FieldMarker> markerType = FieldMarker.class;
        Class<FieldMarker> markerType2 = FieldMarker.class;
        // Runs once at class initialization, after INSTANCE is set. Built inside out: FieldMarker
        // bound to FieldTag(1), tagged 2, bound again, tagged 3.
        AddressFormat.register(AddressFormat.bind(FieldMarker.class,
                AddressFormat.tag(AddressFormat.bind(markerType2,
                AddressFormat.tag(AddressFormat.bind(markerType, new FieldTag(1)), 2)), 3)));
    }

    @Override
    public final void apply(Object value, Object context) {
        AddressFormat.acceptValue(value);
        // A non-PageCallback context fails here with ClassCastException; null passes the cast.
        PageCallback callback = (PageCallback) context;
        // always fails with a NullPointerException
        throw null;
    }
}
