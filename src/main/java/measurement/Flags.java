package measurement;

/**
 * A named switch of the upload service's configuration. Every flag is off unless the
 * configuration turns it on.
 */
public final class Flags {
    /** Batches wait in the upload_queue table and are deleted once uploaded. */
    public static final Flags UPLOAD_QUEUE = new Flags("upload_queue");

    public final String name;

    public Flags(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
