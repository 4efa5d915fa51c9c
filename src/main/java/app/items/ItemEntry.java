package app.items;

/**
 * An entry of a item list: the record it stands for (target), keyed by the record's id.
 */
public final class ItemEntry {
    public final Target target;

    public ItemEntry(Target target) {
        this.target = target;
    }

    /** The record an entry stands for, known by its id. */
    public static final class Target {
        public final int id;

        public Target(int id) {
            this.id = id;
        }
    }
}
