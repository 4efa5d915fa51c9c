package measurement;

/** One batch waiting in the upload_queue table: its row id and its encoded events. */
public final class QueuedBatch {
    public final Long id;
    public final String appId;
    public final byte[] data;

    public QueuedBatch(Long id, String appId, byte[] data) {
        this.id = id;
        this.appId = appId;
        this.data = data;
    }
}
