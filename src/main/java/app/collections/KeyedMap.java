package app.collections;

import androidx.collection.ArrayMap;

/**
 * A small map keyed by request handle.
 */
public class KeyedMap<K, V> extends ArrayMap<K, V> {
}
