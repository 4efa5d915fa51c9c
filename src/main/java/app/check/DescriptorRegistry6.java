/*
 * Singleton PageOp whose class initialization builds a deeply nested RowModel map, then registers
 * a separate, shorter map through AddressFormat.register. Its apply method requires the first
 * argument through requireValue and casts the second argument to PageCallback.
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

public final class DescriptorRegistry6 implements PageOp {
    public static final DescriptorRegistry6 INSTANCE = new DescriptorRegistry6();

    static {
        // Runs once when the class is initialized, after INSTANCE has been constructed, because
        // static initializers run in textual order. The innermost map holds RowTag(1), and withTag
        // wraps the levels outward with the tags 2 through 11.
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
                                                                                        withTag(mapOf(RowModel.class, new RowTag(1)), 2)), 3)), 4)),
                                                        5)),
                                                6)),
                                        7)),
                                8)),
                        9)),
                10)),
                11));

        Collections.unmodifiableMap(new HashMap<>(map));
        // The registered map starts again from RowTag(12), with withTag wrapping it first with 13
        // and then with 14; only this map reaches register.
        register(mapOf(RowModel.class,
                withTag(mapOf(RowModel.class,
                        withTag(mapOf(RowModel.class, new RowTag(12)), 13)),
                        14)));
    }

    @Override
    public final void apply(Object v, Object x) {
        requireValue(v);
        // For a non-null x that is not a PageCallback, this cast throws ClassCastException.
        PageCallback addCallback = (PageCallback) x;
        throw null;
    }
}
