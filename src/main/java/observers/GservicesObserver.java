package observers;

import android.database.ContentObserver;

import com.google.android.gms.internal.measurement.GservicesCache;

/**
 * Watches the Google services settings provider for the settings cache (kind 1): a change marks
 * the cache stale, and its next read empties it.
 */
public final class GservicesObserver extends ContentObserver {
    public final int kind;
    public final GservicesCache cache;

    public GservicesObserver(int kind, GservicesCache cache) {
        super(null);
        this.kind = kind;
        this.cache = cache;
    }

    @Override
    public void onChange(boolean selfChange) {
        this.cache.c.set(true);
    }
}
