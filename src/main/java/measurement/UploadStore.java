package measurement;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The upload_queue table: batches waiting to be uploaded, with how often each failed.
 */
public final class UploadStore extends SQLiteOpenHelper {
    public final Object context;
    private final UploadWorker worker;
    private final UploadLogger logger;
    private boolean initialized;

    public UploadStore(MeasurementContext context, UploadWorker worker, UploadLogger logger) {
        super(context.app, "upload_queue.db", null, 1);
        this.context = context;
        this.worker = worker;
        this.logger = logger;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS upload_queue (app_id TEXT NOT NULL, data BLOB NOT NULL, retry_count INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void initialize() {
        this.initialized = true;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public UploadLogger logger() {
        return this.logger;
    }

    public void checkThread() {
        this.worker.checkThread();
    }

    public void checkInitialized() {
        if (!this.initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public long enqueue(String appId, byte[] data) {
        checkThread();
        checkInitialized();
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("data", data);
        return getWritableDatabase().insert("upload_queue", null, values);
    }

    /** Counts one more failed attempt for the batch. */
    public void markFailed(Long id) {
        checkThread();
        checkInitialized();
        if (id == null) {
            return;
        }
        getWritableDatabase().execSQL("UPDATE upload_queue SET retry_count = retry_count + 1 WHERE rowid = ?", new Object[]{id});
    }

    public boolean hasQueuedUploads(String appId) {
        checkThread();
        checkInitialized();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(1) FROM upload_queue WHERE app_id = ?", new String[]{appId});
        try {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /** The oldest waiting batches of the app, at most limit of them. */
    public List<QueuedBatch> nextBatches(String appId, int limit) {
        checkThread();
        checkInitialized();
        List<QueuedBatch> batches = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT rowid, data FROM upload_queue WHERE app_id = ? ORDER BY rowid LIMIT ?", new String[]{appId, String.valueOf(limit)});
        try {
            while (cursor.moveToNext()) {
                batches.add(new QueuedBatch(cursor.getLong(0), appId, cursor.getBlob(1)));
            }
        } finally {
            cursor.close();
        }
        return batches;
    }
}
