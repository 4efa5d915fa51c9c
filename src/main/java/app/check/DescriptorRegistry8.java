/*
 * Singleton PageOp whose class initialization registers a deeply nested RowModel map through
 * AddressFormat.register. Its apply method requires the first argument and casts the second
 * argument to PageCallback.
 */
package app.check;

import static veldenia.ambi.pages.AddressFormat.requireValue;
import static veldenia.ambi.pages.AddressFormat.withTag;
import static veldenia.ambi.pages.AddressFormat.mapOf;
import static veldenia.ambi.pages.AddressFormat.register;

import ops.PageCallback;
import ops.PageOp;

public final class DescriptorRegistry8 implements PageOp {
    public static final DescriptorRegistry8 INSTANCE = new DescriptorRegistry8();

    static {
        // Runs once when the class is initialized, after INSTANCE is built; RowTag(1) sits in the
        // innermost map, and withTag wraps each level outward with the tags 2 through 7 in order.
        register(mapOf(RowModel.class,
                withTag(mapOf(RowModel.class,
                        withTag(mapOf(RowModel.class,
                                withTag(mapOf(RowModel.class,
                                        withTag(mapOf(RowModel.class,
                                                withTag(mapOf(RowModel.class,
                                                        withTag(mapOf(RowModel.class, new RowTag(1)), 2)), 3)), 4)), 5)), 6)),
                7)));
    }

    @Override
    public final void apply(Object v, Object x) {
        requireValue(v);
        // For a non-null x that is not a PageCallback, this cast throws ClassCastException.
        PageCallback addCallback = (PageCallback) x;
        throw null;
    }
}
