package com.google.android.gms.internal.measurement;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import java.util.HashMap;

/**
 * Queries of the Google services settings provider (URIs in G1). Each row holds a key in column
 * 0 and its value in column 1. An instance is the map maker a bulk query fills (kind 2: a
 * HashMap sized for the rows).
 */
public final class r2_2 {
    public final int kind;

    public r2_2(int kind) {
        this.kind = kind;
    }

    /** The map for a result of size rows. */
    public HashMap a(int size) {
        return new HashMap(size, 1.0f);
    }

    /** The value of one key, or null when the provider has none. */
    public static String e(ContentResolver resolver, String key) throws I1_2 {
        ContentProviderClient client = acquire(resolver, G1.a);
        try (Cursor cursor = client.query(G1.a, null, null, new String[]{key}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(1) : null;
        } catch (RemoteException | RuntimeException e) {
            throw new I1_2("Failed to query " + G1.a, e);
        } finally {
            client.close();
        }
    }

    /** Every key under the prefixes with its value, in a map that maker makes. */
    public static HashMap f(ContentResolver resolver, String[] prefixes, r2_2 maker) throws I1_2 {
        ContentProviderClient client = acquire(resolver, G1.b);
        try (Cursor cursor = client.query(G1.b, null, null, prefixes, null)) {
            if (cursor == null) {
                return maker.a(0);
            }
            HashMap map = maker.a(cursor.getCount());
            while (cursor.moveToNext()) {
                map.put(cursor.getString(0), cursor.getString(1));
            }
            return map;
        } catch (RemoteException | RuntimeException e) {
            throw new I1_2("Failed to query " + G1.b, e);
        } finally {
            client.close();
        }
    }

    private static ContentProviderClient acquire(ContentResolver resolver, Uri uri) throws I1_2 {
        ContentProviderClient client = resolver.acquireUnstableContentProviderClient(uri);
        if (client == null) {
            throw new I1_2("Unable to acquire ContentProviderClient for " + uri);
        }
        return client;
    }
}
