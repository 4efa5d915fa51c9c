/*
 * Map entry tied to a CompactHashTable by its key, with a cached slot index that is rechecked
 * before each array access. When the table has a delegate map, reads and writes go to that map and
 * the index is not used.
 */
package app.check;

import java.util.Map;

public final class MapEntry extends RectUtil {
    public int index;
    public final Object key;
    public final CompactHashTable table;

    public MapEntry(CompactHashTable table, int index) {
        this.table = table;
        Object obj = CompactHashTable.NOT_FOUND;
        this.key = table.keyArray()[index];
        this.index = index;
    }

    /**
     * The cached index is kept only if it is not -1, is below size() and its slot still holds the
     * same key. Otherwise indexOf looks the key up again and may give -1.
     */
    public final void refreshIndex() {
        int refreshedIndex = this.index;
        Object key = this.key;
        CompactHashTable table = this.table;
        if ((refreshedIndex == -1) || refreshedIndex >= table.size() || !ObjectEquality.equal(key, table.keyArray()[refreshedIndex])) {
            Object obj = CompactHashTable.NOT_FOUND;
            this.index = table.indexOf(key);
        }
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final Object getValue() {
        CompactHashTable compactHashTable = this.table;
        Map<?, ?> delegate = compactHashTable.delegateOrNull();
        if (delegate != null) {
            return delegate.get(this.key);
        }
        refreshIndex();
        int refreshedIndex = this.index;
        if (refreshedIndex == -1) {
            return null;
        }
        return compactHashTable.valueArray()[refreshedIndex];
    }

    @Override
    public final Object setValue(Object value) {
        CompactHashTable map = this.table;
        Map<Object, Object> delegate = map.delegateOrNull();
        Object obj = this.key;
        if (delegate != null) {
            return delegate.put(obj, value);
        }
        refreshIndex();
        int index = this.index;
        // If the key is no longer present, setValue puts it back into the table and returns null
        // as the previous value.
        if (index == -1) {
            map.put(obj, value);
            return null;
        }
        Object[] values = map.valueArray();
        Object obj2 = values[index];
        values[this.index] = value;
        return obj2;
    }
}
