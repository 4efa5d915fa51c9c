package app.units;

/**
 * An entry of a unit list: the record it stands for (target), keyed by the record's id.
 */
public final class UnitEntry {
    public final Target target;

    public UnitEntry(Target target) {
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
