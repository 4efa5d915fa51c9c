package a;

import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;

public abstract class a_2 {
    public static final Result.Failure a(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }

    /**
     * Does nothing for any object that is not a Result.Failure.
     */
    public static final void b(Object obj) {
        if (!(obj instanceof Result.Failure)) return;
        // Throws the stored exception unchanged, even a checked exception, with no throws clause.
        throw sneakyThrow(((Result.Failure) obj).exception);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
