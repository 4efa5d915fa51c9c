package app.storage;

/**
 * The event store's database schema.
 */
public final class Schema {
    /** The schema version of the event store database, as in the served transport runtime (5). */
    public static final int VERSION = 5;

    private Schema() {
    }
}
