package app.check;

import static veldenia.ambi.pages.PageModel.check;
import static veldenia.ambi.pages.PageModel.link;
import static veldenia.ambi.pages.PageModel.pair;
import static veldenia.ambi.pages.PageModel.register;

import codec.PageCallback;
import codec.PageOp;

/**
 * The static block registers the chain once, on class initialization, after INSTANCE is assigned.
 */
public final class DescriptorRegistry5 implements PageOp {
    public static final DescriptorRegistry5 INSTANCE = new DescriptorRegistry5();

    static {
        // Links are numbered from the innermost RowTag(1) outward, 1 to 3.
        register(pair(RowModel.class,
                      link(pair(RowModel.class,
                                link(pair(RowModel.class, new RowTag(1)), 2)),
                           3)));
    }

    @Override
    public final void apply(Object v, Object x) {
        check(v);
        PageCallback addCallback = (PageCallback) x;
        throw null;
    }
}
