package app.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.datatransport.runtime.time.Clock;

import functional.Mapper;

import javax.inject.Provider;

/**
 * The event store on an SQLite database: runs steps in transactions and hands cursors to readers.
 * tokenSupplier yields the app namespace reported with the client metrics.
 */
public class SqliteStore extends EventStore {
    public final SQLiteOpenHelper helper;
    public final Provider<String> tokenSupplier;

    public SqliteStore(Clock wallClock, EventStoreConfig config, SQLiteOpenHelper helper, Provider<String> tokenSupplier) {
        super(wallClock, config);
        this.helper = helper;
        this.tokenSupplier = tokenSupplier;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /** Hands the cursor to the reader and closes it afterwards, whatever the reader does. */
    public static Object readSingle(Cursor cursor, Mapper reader) {
        try {
            return reader.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    /** Runs the step on the database inside one transaction, committed only when it returns. */
    public Object runInTransaction(Mapper step) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            Object result = step.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }
}
