package history;

/**
 * The kind of a saved state in a network's cloud history: a backup the user made, or a snapshot
 * the cloud took. The cloud sends the kind as its position in BY_CODE; NetworkHistoryHandler lists
 * ordinal 1 as a backup and ordinal 0 as a snapshot, hence the order of the constants.
 */
public enum HistoryType {
    SNAPSHOT,
    BACKUP;

    /** The kinds by the cloud's type code: 0 backup, 1 snapshot. */
    public static final HistoryType[] BY_CODE = {BACKUP, SNAPSHOT};
}
