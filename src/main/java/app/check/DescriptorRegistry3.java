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
public final class DescriptorRegistry3 implements PageOp {
    public static final DescriptorRegistry3 INSTANCE = new DescriptorRegistry3();

    static {
        // A two-level chain: RowTag(1) innermost, linked as 2.
        register(pair(RowModel.class,
                      link(pair(RowModel.class, new RowTag(1)), 2)));
    }

    @Override
    public final void apply(Object v, Object x) {
        check(v);
        PageCallback addCallback = (PageCallback) x;
        throw null;
    }
}
