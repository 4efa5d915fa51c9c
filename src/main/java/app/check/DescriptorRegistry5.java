/*
 * Singleton PageOp whose class initialization registers a nested RowModel map through
 * AddressFormat.register.
 */
package app.check;

import static veldenia.ambi.pages.AddressFormat.requireValue;
import static veldenia.ambi.pages.AddressFormat.withTag;
import static veldenia.ambi.pages.AddressFormat.mapOf;
import static veldenia.ambi.pages.AddressFormat.register;

import ops.PageCallback;
import ops.PageOp;

public final class DescriptorRegistry5 implements PageOp {
    public static final DescriptorRegistry5 INSTANCE = new DescriptorRegistry5();

    static {
        // Runs once when the class is initialized, after INSTANCE is built; the innermost map
        // holds RowTag(1), and withTag wraps the levels outward with 2 and then 3.
        register(mapOf(RowModel.class,
                      withTag(mapOf(RowModel.class,
                                withTag(mapOf(RowModel.class, new RowTag(1)), 2)),
                           3)));
    }

    @Override
    public final void apply(Object v, Object x) {
        requireValue(v);
        // For a non-null x that is not a PageCallback, this cast throws ClassCastException.
        PageCallback addCallback = (PageCallback) x;
        throw null;
    }
}
