package Z5;

public abstract class t_2 {

    /**
     * Always 0, because the static initializer assigns zero before making the call below.
     */
    public static final int a;

    static {
        a = 0;
        kotlinx.coroutines.internal.SystemPropsKt.systemProp("kotlinx.coroutines.flow.defaultConcurrency", 16, 1, Integer.MAX_VALUE);
    }
}
