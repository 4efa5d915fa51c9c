/*
 * Set view over a CompactHashTable that acts as its entry set when mode is 0 and as its key set
 * for any other mode. Each lookup, iteration or removal first asks the table for a delegate map.
 * When there is one, the call goes to that map's entrySet or keySet; otherwise it works on the
 * table's own arrays. Clearing and sizing ignore the mode, so a view keeps no state beyond the
 * table and the mode.
 */
package app.check;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class CollectionView extends AbstractSet {

    public final int mode;
    public final CompactHashTable table;

    public CollectionView(CompactHashTable table, int mode) {
        this.mode = mode;
        this.table = table;
    }

    @Override
    public final void clear() {
        switch (this.mode) {
            case 0:
                this.table.clear();
                return;
            default:
                this.table.clear();
                return;
        }
    }

    @Override
    public final boolean contains(Object object) {
        switch (this.mode) {
            case 0:
                CompactHashTable map = this.table;
                Map delegateOrNull = map.delegateOrNull();
                if (delegateOrNull != null) {
                    return delegateOrNull.entrySet().contains(object);
                }
                // Without a delegate, an entry matches only when its key has a slot and the value
                // stored there equals the entry's value. For example, key k at slot 3 with
                // valueArray()[3] equal to v gives true for (k, v) and false for (k, w).
                if (object instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) object;
                    int index = map.indexOf(entry.getKey());
                    return (index == -1) || !ObjectEquality.equal(map.valueArray()[index], entry.getValue()) ? false : true;
                }
                return false;
            default:
                return this.table.containsKey(object);
        }
    }

    @Override
    public final Iterator iterator() {
        switch (this.mode) {
            case 0:
                CompactHashTable map = this.table;
                Map delegateOrNull = map.delegateOrNull();
                // Without a delegate, iteration uses a BooleanCallback over the table, passed 1
                // for the entry view here and 0 for the key view below.
                return delegateOrNull != null ? delegateOrNull.entrySet().iterator() : new BooleanCallback(map, 1);
            default:
                CompactHashTable map2 = this.table;
                Map delegateOrNull2 = map2.delegateOrNull();
                return delegateOrNull2 != null ? delegateOrNull2.keySet().iterator() : new BooleanCallback(map2, 0);
        }
    }

    @Override
    public final boolean remove(Object obj) {
        switch (this.mode) {
            case 0:
                CompactHashTable map = this.table;
                Map delegateOrNull = map.delegateOrNull();
                if (delegateOrNull != null) {
                    return delegateOrNull.entrySet().remove(obj);
                }
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    if (!map.needsAllocArrays()) {
                        int mask = map.hashTableMask();
                        Object key = entry.getKey();
                        Object value = entry.getValue();
                        Object obj2 = map.table;
                        Objects.requireNonNull(obj2);
                        // HashLookup.remove gets the key and value together. Its result is taken
                        // as the freed slot, and -1 means nothing was removed, so the call falls
                        // through to false.
                        int index = HashLookup.remove(key, value, mask, obj2, map.entryArray(), map.keyArray(), map.valueArray());
                        if (index != -1) {
                            // moveLastEntry gets the freed slot and the mask read before removal.
                            // Then entryCount and metadata are updated; all three run only on a
                            // hit.
                            map.moveLastEntry(index, mask);
                            map.entryCount--;
                            map.metadata += 32;
                            return true;
                        }
                    }
                }
                return false;
            default:
                CompactHashTable map2 = this.table;
                Map delegateOrNull2 = map2.delegateOrNull();
                // Key removal compares removeKey's result with the NOT_FOUND sentinel, so any
                // other return, null included, counts as removed.
                return delegateOrNull2 != null ? delegateOrNull2.keySet().remove(obj) : map2.removeKey(obj) != CompactHashTable.NOT_FOUND;
        }
    }

    @Override
    public final int size() {
        switch (this.mode) {
            case 0:
                return this.table.size();
            default:
                return this.table.size();
        }
    }
}
