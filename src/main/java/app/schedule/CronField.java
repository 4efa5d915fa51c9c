package app.schedule;

/**
 * An entry of a schedule list: the record it stands for (target), keyed by the record's id.
 */
public final class CronField {
    public final Target target;

    public CronField(Target target) {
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
