package app.messaging;

import app.collections.KeyedMap;

/**
 * The requests still running, by handle, so a second request for the same handle can wait for the
 * first. Entries leave the map when their request finishes, under the cache's lock.
 */
public final class MessageCache {
    public final KeyedMap pending = new KeyedMap();
}
