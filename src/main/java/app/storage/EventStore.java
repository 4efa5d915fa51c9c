package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.util.PriorityMapping;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The app's event store over the transport database (tables events, event_payloads,
 * event_metadata, transport_contexts, log_event_dropped): loading batches, ids and drop counts.
 */
public abstract class EventStore {
    /** Events that failed this many uploads are no longer loaded. */
    public static final int MAX_RETRIES = 16;

    public static final Encoding defaultEncoding = Encoding.of("proto");

    public final WallClock clock;
    public final EventStoreConfig config;

    protected EventStore(Clock wallClock, EventStoreConfig config) {
        this.clock = new WallClock(wallClock);
        this.config = config;
    }

    public abstract SQLiteDatabase getDatabase();

    /** Reads the library clock under the name the store's callers use. */
    public static final class WallClock {
        public final Clock clock;

        public WallClock(Clock clock) {
            this.clock = clock;
        }

        public long now() {
            return clock.getTime();
        }
    }

    /** The row id of the context, or null when it was never stored. */
    public static Long findTransportContextId(SQLiteDatabase db, TransportContext context) {
        StringBuilder selection = new StringBuilder("backend_name = ? and priority = ?");
        ArrayList<String> args = new ArrayList<>();
        args.add(context.getBackendName());
        args.add(String.valueOf(PriorityMapping.toInt(context.getPriority())));
        if (context.getExtras() != null) {
            selection.append(" and extras = ?");
            args.add(Base64.encodeToString(context.getExtras(), Base64.DEFAULT));
        } else {
            selection.append(" and extras is null");
        }
        Cursor cursor = db.query("transport_contexts", new String[]{"_id"}, selection.toString(),
                args.toArray(new String[0]), null, null, null);
        try {
            return cursor.moveToNext() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Up to limit events stored for the context that have not used up their retries, oldest
     * first. Metadata is not attached here.
     */
    public ArrayList<EventRow> loadEvents(SQLiteDatabase db, TransportContext context, int limit) {
        ArrayList<EventRow> rows = new ArrayList<>();
        Long contextId = findTransportContextId(db, context);
        if (contextId == null) return rows;
        Cursor cursor = db.query("events",
                new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding",
                        "payload", "code", "inline"},
                "context_id = ? and num_attempts < ?",
                new String[]{contextId.toString(), String.valueOf(MAX_RETRIES)},
                null, null, "_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String encodingName = cursor.getString(4);
                Encoding encoding = encodingName == null ? defaultEncoding : Encoding.of(encodingName);
                byte[] payload = cursor.getInt(7) != 0 ? cursor.getBlob(5) : readPayload(db, id);
                EventInternal.Builder builder = EventInternal.builder()
                        .setTransportName(cursor.getString(1))
                        .setEventMillis(cursor.getLong(2))
                        .setUptimeMillis(cursor.getLong(3))
                        .setEncodedPayload(new EncodedPayload(encoding, payload));
                if (!cursor.isNull(6)) builder.setCode(cursor.getInt(6));
                rows.add(new EventRow(id, context, builder.build()));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** The chunks of a payload too big for one row, joined in sequence order. */
    private static byte[] readPayload(SQLiteDatabase db, long eventId) {
        Cursor cursor = db.query("event_payloads", new String[]{"bytes"}, "event_id = ?",
                new String[]{String.valueOf(eventId)}, null, null, "sequence_num");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (cursor.moveToNext()) {
                byte[] chunk = cursor.getBlob(0);
                out.write(chunk, 0, chunk.length);
            }
            return out.toByteArray();
        } finally {
            cursor.close();
        }
    }

    /** The ids of the events as an SQL list, for example "(3, 7)". */
    public static String toIdList(Iterable events) {
        StringBuilder sb = new StringBuilder("(");
        Iterator it = events.iterator();
        while (it.hasNext()) {
            sb.append(((PersistedEvent) it.next()).getId());
            if (it.hasNext()) sb.append(',');
        }
        sb.append(')');
        return sb.toString();
    }

    /** Adds count to the drops recorded for the log source and reason. */
    public void recordLoss(long count, LogEventDropped.Reason reason, String logSource) {
        SQLiteDatabase db = getDatabase();
        String[] key = {logSource, Integer.toString(reason.getNumber())};
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", key);
            boolean exists;
            try {
                exists = cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
            if (exists) {
                db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ?"
                        + " WHERE log_source = ? AND reason = ?", new Object[]{count, logSource, key[1]});
            } else {
                ContentValues values = new ContentValues();
                values.put("log_source", logSource);
                values.put("reason", reason.getNumber());
                values.put("events_dropped_count", count);
                db.insert("log_event_dropped", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The same as recordLoss, under the name the store's metrics steps use. */
    public void recordDrop(long count, LogEventDropped.Reason reason, String logSource) {
        recordLoss(count, reason, logSource);
    }

    /** The contexts that have events stored, with their extras decoded. */
    public ArrayList<TransportContext> loadActiveContexts() {
        ArrayList<TransportContext> contexts = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery(
                "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e"
                        + " WHERE e.context_id = t._id", new String[0]);
        try {
            while (cursor.moveToNext()) {
                String extras = cursor.getString(3);
                contexts.add(TransportContext.builder()
                        .setBackendName(cursor.getString(1))
                        .setPriority(PriorityMapping.valueOf(cursor.getInt(2)))
                        .setExtras(extras == null ? null : Base64.decode(extras, Base64.DEFAULT))
                        .build());
            }
        } finally {
            cursor.close();
        }
        return contexts;
    }
}
