package app.task;

/** A component that DependentService is built on, as registered with the component builder. */
public interface TaskProvider {
}
