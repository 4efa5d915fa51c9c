/*
 * Reads the next row of a query cursor and returns a TimeRange built from that row's first column
 * as a long, paired with the long fixed at construction.
 */
package app.storage;

import android.database.Cursor;

import app.events.TimeRange;

public final class CursorRowMapper implements DaliListener {
    public final long unsetOrCountLimit;

    public CursorRowMapper(long j) {
        this.unsetOrCountLimit = j;
    }

    @Override
    public final Object apply(Object obj) {
        Cursor cursor = (Cursor) obj;
        cursor.moveToNext();
        return new TimeRange(cursor.getLong(0), this.unsetOrCountLimit);
    }
}
