package Z5;

/**
 * Combines SharedFlow and FlowCollector, and adds f and the boolean-returning j.
 */
public interface z_2 extends kotlinx.coroutines.flow.SharedFlow, kotlinx.coroutines.flow.FlowCollector {
    public void f();

    public boolean j(Object value);
}
