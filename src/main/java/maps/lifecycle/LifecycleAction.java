package maps.lifecycle;

/**
 * One step of a map fragment's lifecycle, queued until the map delegate exists. getState() is the
 * lifecycle stage the step belongs to (0 create, 1 resume of saved state, 2 view, 4 start,
 * 5 resume); steps at or past a stage are dropped when the fragment falls back below it.
 */
public interface LifecycleAction {
    int getState();

    void run();
}
