package app.check;

import static veldenia.ambi.pages.PageModel.check;
import static veldenia.ambi.pages.PageModel.link;
import static veldenia.ambi.pages.PageModel.pair;
import static veldenia.ambi.pages.PageModel.register;

import codec.PageCallback;
import codec.PageOp;

/**
 * The static block registers the chain once, on class initialization. INSTANCE is assigned before
 * it because static initializers run in textual order.
 */
public final class DescriptorRegistry8 implements PageOp {
    public static final DescriptorRegistry8 INSTANCE = new DescriptorRegistry8();

    static {
        // A seven-level chain of RowModel pairs. Links are numbered 1 to 7 from the innermost
        // RowTag(1) outward.
        register(pair(RowModel.class,
                link(pair(RowModel.class,
                        link(pair(RowModel.class,
                                link(pair(RowModel.class,
                                        link(pair(RowModel.class,
                                                link(pair(RowModel.class,
                                                        link(pair(RowModel.class, new RowTag(1)), 2)), 3)), 4)), 5)), 6)),
                7)));
    }

    @Override
    public final void apply(Object v, Object x) {
        check(v);
        PageCallback addCallback = (PageCallback) x;
        throw null;
    }
}
