/*
 * INSTANCE is a shared two-argument function mapping a path to a b0_2 named from o_2.a applied to
 * that path; the result depends on the path alone.
 */
package app.storage2;

import N5.p_2;

import Z.b0_2;

import h6.o_2;

public final class ResolvePathFunction extends O5.h_2 implements p_2 {
    public static final ResolvePathFunction INSTANCE = new ResolvePathFunction(2);

    public ResolvePathFunction(int arity) {
        super(arity);
    }

    @Override
    public final Object l(Object obj, Object obj2) {
        String name;
        h6.p_2 path = (h6.p_2) obj;
        h6.g fileSystem = (h6.g) obj2;
        O5.g.e(path, "path");
        O5.g.e(fileSystem, "<anonymous parameter 1>");
        name = o_2.a(path.p.D(), true).p.D();
        return new b0_2(name);
    }
}
