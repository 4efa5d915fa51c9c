package Z5;

public abstract class t_2 {

    /**
     * Read from the system property in the static initializer below.
     */
    public static final int a;

    static {
        a = kotlinx.coroutines.internal.SystemPropsKt.systemProp("kotlinx.coroutines.flow.defaultConcurrency", 16, 1, Integer.MAX_VALUE);
    }
}
