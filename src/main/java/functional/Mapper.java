package functional;

/**
 * Maps one value to another: the event store's cursor readers (TaskDispatcher, ActionDispatcher
 * kind 6), which SqliteStore.readSingle hands the cursor.
 */
public interface Mapper {
    Object apply(Object obj);
}
