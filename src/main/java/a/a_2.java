package a;

import C5.e_2;
import O5.g;

public abstract class a_2 {
    public static final e_2 a(Throwable exception) {
        g.e(exception, "exception");
        return new e_2(exception);
    }

    /**
     * Does nothing for any object that is not an e_2.
     */
    public static final void b(Object obj) {
        if (!(obj instanceof e_2)) return;
        // Throws the stored p unchanged, even a checked exception, with no throws clause.
        throw sneakyThrow(((e_2) obj).p);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
