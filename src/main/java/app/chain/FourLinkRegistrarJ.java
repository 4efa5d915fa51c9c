package app.chain;

import veldenia.ambi.pages.AddressFormat;
import ops.PageCallback;
import ops.PageOp;

public final class FourLinkRegistrarJ implements PageOp {

    public static final FourLinkRegistrarJ INSTANCE = new FourLinkRegistrarJ();

    static {
        Class<FieldMarker> markerType = FieldMarker.class;
        Class<FieldMarker> markerType2 = FieldMarker.class;
        Class<FieldMarker> markerType3 = FieldMarker.class;
        Class<FieldMarker> markerType4 = FieldMarker.class;
        // Runs once at class initialization, after INSTANCE is set. Built inside out: FieldMarker
        // bound to FieldTag(1), then tags 2, 3, 4 and 5, each followed by another bind.
        AddressFormat.register(AddressFormat.bind(FieldMarker.class,
                AddressFormat.tag(AddressFormat.bind(markerType4,
                AddressFormat.tag(AddressFormat.bind(markerType3,
                AddressFormat.tag(AddressFormat.bind(markerType2,
                AddressFormat.tag(AddressFormat.bind(markerType, new FieldTag(1)), 2)), 3)), 4)), 5)));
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
