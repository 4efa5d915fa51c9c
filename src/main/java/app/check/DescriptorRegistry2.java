/*
 * Singleton PageOp whose class initialization builds a deeply nested RowModel map and then
 * registers a second, shorter one through AddressFormat.register.
 */
package app.check;

import static veldenia.ambi.pages.AddressFormat.requireValue;
import static veldenia.ambi.pages.AddressFormat.withTag;
import static veldenia.ambi.pages.AddressFormat.mapOf;
import static veldenia.ambi.pages.AddressFormat.register;

import ops.PageCallback;
import ops.PageOp;

import java.util.Collections;
import java.util.HashMap;

public final class DescriptorRegistry2 implements PageOp {
    public static final DescriptorRegistry2 INSTANCE = new DescriptorRegistry2();

    static {
        // The innermost map holds RowTag(1), and withTag wraps the levels outward with the tags 2
        // through 11.
        HashMap map = mapOf(RowModel.class,
                withTag(mapOf(RowModel.class,
                withTag(mapOf(RowModel.class,
                withTag(mapOf(RowModel.class,
                withTag(mapOf(RowModel.class,
                withTag(mapOf(RowModel.class,
                withTag(mapOf(RowModel.class,
                withTag(mapOf(RowModel.class,
                withTag(mapOf(RowModel.class,
                withTag(mapOf(RowModel.class,
                withTag(mapOf(RowModel.class, new RowTag(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)),
                9)), 10)), 11));
        Collections.unmodifiableMap(new HashMap<>(map));
        // The registered map starts again from RowTag(12), and withTag wraps it outward with 13,
        // 14 and 15.
        register(mapOf(RowModel.class,
                withTag(mapOf(RowModel.class,
                withTag(mapOf(RowModel.class,
                withTag(mapOf(RowModel.class, new RowTag(12)), 13)), 14)), 15)));
    }

    @Override
    public final void apply(Object first, Object second) {
        requireValue(first);
        // For a non-null second argument that is not a PageCallback, this cast throws
        // ClassCastException.
        PageCallback callback = (PageCallback) second;
        throw null;
    }
}
