package app.chain;

import veldenia.ambi.pages.AddressFormat;
import ops.PageCallback;
import ops.PageOp;

public final class SixLinkRegistrarL implements PageOp {

    public static final SixLinkRegistrarL INSTANCE = new SixLinkRegistrarL();

    static {
        Class<FieldMarker> markerType = FieldMarker.class;
        Class<FieldMarker> markerType2 = FieldMarker.class;
        Class<FieldMarker> markerType3 = FieldMarker.class;
        Class<FieldMarker> markerType4 = FieldMarker.class;
        Class<FieldMarker> markerType5 = FieldMarker.class;
        Class<FieldMarker> markerType6 = FieldMarker.class;
        // Runs once at class initialization, after INSTANCE is set. Built inside out: FieldMarker
        // bound to FieldTag(1), then tags 2 through 7, each followed by another bind of
        // FieldMarker.
        AddressFormat.register(AddressFormat.bind(FieldMarker.class,
                AddressFormat.tag(AddressFormat.bind(markerType6,
                AddressFormat.tag(AddressFormat.bind(markerType5,
                AddressFormat.tag(AddressFormat.bind(markerType4,
                AddressFormat.tag(AddressFormat.bind(markerType3,
                AddressFormat.tag(AddressFormat.bind(markerType2,
                AddressFormat.tag(AddressFormat.bind(markerType, new FieldTag(1)), 2)), 3)), 4)), 5)), 6)), 7)));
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
