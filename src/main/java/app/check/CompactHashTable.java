package app.check;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A hash map kept in flat arrays: keys, values and the hash chains (see HashLookup), entries in
 * insertion order until one is removed, when the last entry moves into its slot. A chain growing
 * past MAX_CHAIN moves every entry into a LinkedHashMap delegate, which then answers everything.
 * metadata holds the log2 of the bucket count in its low 5 bits and a modification count above.
 */
public final class CompactHashTable extends AbstractMap {
    public static final Object NOT_FOUND = new Object();
    static final int MAX_CHAIN = 9;

    public Object table;
    public int[] entries;
    public Object[] keys;
    public Object[] values;
    public int metadata;
    public int entryCount;
    private Map delegate;

    public Map delegateOrNull() {
        return this.delegate;
    }

    public boolean needsAllocArrays() {
        return this.table == null;
    }

    public int hashTableMask() {
        return (1 << (this.metadata & 31)) - 1;
    }

    public Object[] keyArray() {
        return this.keys;
    }

    public Object[] valueArray() {
        return this.values;
    }

    public int[] entryArray() {
        return this.entries;
    }

    private void allocArrays() {
        this.table = new int[4];
        this.metadata = (this.metadata & ~31) | 2;
        this.entries = new int[3];
        this.keys = new Object[3];
        this.values = new Object[3];
    }

    @Override
    public int size() {
        return this.delegate != null ? this.delegate.size() : this.entryCount;
    }

    public int indexOf(Object key) {
        if (needsAllocArrays()) {
            return -1;
        }
        int mask = hashTableMask();
        int hash = HashLookup.smear(key);
        int next = ((int[]) this.table)[hash & mask];
        while (next != 0) {
            int index = next - 1;
            int entry = this.entries[index];
            if ((entry & ~mask) == (hash & ~mask) && ObjectEquality.equal(key, this.keys[index])) {
                return index;
            }
            next = entry & mask;
        }
        return -1;
    }

    @Override
    public boolean containsKey(Object key) {
        return this.delegate != null ? this.delegate.containsKey(key) : indexOf(key) != -1;
    }

    @Override
    public Object get(Object key) {
        if (this.delegate != null) {
            return this.delegate.get(key);
        }
        int index = indexOf(key);
        return index == -1 ? null : this.values[index];
    }

    @Override
    public Object put(Object key, Object value) {
        if (needsAllocArrays()) {
            allocArrays();
        }
        if (this.delegate != null) {
            return this.delegate.put(key, value);
        }
        int mask = hashTableMask();
        int hash = HashLookup.smear(key);
        int[] buckets = (int[]) this.table;
        int next = buckets[hash & mask];
        int chain = 0;
        while (next != 0) {
            int index = next - 1;
            int entry = this.entries[index];
            if ((entry & ~mask) == (hash & ~mask) && ObjectEquality.equal(key, this.keys[index])) {
                Object old = this.values[index];
                this.values[index] = value;
                return old;
            }
            next = entry & mask;
            chain++;
        }
        if (chain >= MAX_CHAIN) {
            Map map = new LinkedHashMap(size() * 2);
            for (int i = 0; i < this.entryCount; i++) {
                map.put(this.keys[i], this.values[i]);
            }
            this.delegate = map;
            this.metadata += 32;
            return map.put(key, value);
        }
        int newIndex = this.entryCount;
        if (newIndex == this.keys.length) {
            int capacity = Math.max(4, newIndex * 2);
            this.entries = Arrays.copyOf(this.entries, capacity);
            this.keys = Arrays.copyOf(this.keys, capacity);
            this.values = Arrays.copyOf(this.values, capacity);
        }
        if (newIndex + 1 > mask) {
            mask = resizeTable(mask);
            buckets = (int[]) this.table;
        }
        this.keys[newIndex] = key;
        this.values[newIndex] = value;
        this.entries[newIndex] = (hash & ~mask) | buckets[hash & mask];
        buckets[hash & mask] = newIndex + 1;
        this.entryCount = newIndex + 1;
        this.metadata += 32;
        return null;
    }

    /** Doubles the buckets and links every entry again; returns the new mask. */
    private int resizeTable(int oldMask) {
        int bits = (this.metadata & 31) + 1;
        int mask = (1 << bits) - 1;
        int[] buckets = new int[mask + 1];
        for (int i = 0; i < this.entryCount; i++) {
            int hash = HashLookup.smear(this.keys[i]);
            this.entries[i] = (hash & ~mask) | buckets[hash & mask];
            buckets[hash & mask] = i + 1;
        }
        this.table = buckets;
        this.metadata = (this.metadata & ~31) | bits;
        return mask;
    }

    /** Removes key; returns its value, or NOT_FOUND when it was not there. */
    public Object removeKey(Object key) {
        if (this.delegate != null) {
            return this.delegate.containsKey(key) ? this.delegate.remove(key) : NOT_FOUND;
        }
        if (needsAllocArrays()) {
            return NOT_FOUND;
        }
        int mask = hashTableMask();
        int index = HashLookup.remove(key, null, mask, this.table, this.entries, this.keys, null);
        if (index == -1) {
            return NOT_FOUND;
        }
        Object old = this.values[index];
        moveLastEntry(index, mask);
        this.entryCount--;
        this.metadata += 32;
        return old;
    }

    @Override
    public Object remove(Object key) {
        Object old = removeKey(key);
        return old == NOT_FOUND ? null : old;
    }

    /**
     * Moves the last entry into dstIndex, already unlinked from its chain, and points the link
     * that led to the last entry at its new place.
     */
    public void moveLastEntry(int dstIndex, int mask) {
        int srcIndex = this.entryCount - 1;
        if (dstIndex < srcIndex) {
            Object key = this.keys[srcIndex];
            this.keys[dstIndex] = key;
            this.values[dstIndex] = this.values[srcIndex];
            this.entries[dstIndex] = this.entries[srcIndex];
            int[] buckets = (int[]) this.table;
            int bucket = HashLookup.smear(key) & mask;
            if (buckets[bucket] == srcIndex + 1) {
                buckets[bucket] = dstIndex + 1;
            } else {
                int index = buckets[bucket] - 1;
                while ((this.entries[index] & mask) != srcIndex + 1) {
                    index = (this.entries[index] & mask) - 1;
                }
                this.entries[index] = (this.entries[index] & ~mask) | (dstIndex + 1);
            }
        }
        this.keys[srcIndex] = null;
        this.values[srcIndex] = null;
        this.entries[srcIndex] = 0;
    }

    @Override
    public void clear() {
        if (needsAllocArrays()) {
            return;
        }
        this.metadata += 32;
        this.delegate = null;
        Arrays.fill(this.keys, 0, this.entryCount, null);
        Arrays.fill(this.values, 0, this.entryCount, null);
        Arrays.fill(this.entries, 0, this.entryCount, 0);
        Arrays.fill((int[]) this.table, 0);
        this.entryCount = 0;
    }

    @Override
    public Set entrySet() {
        return new CollectionView(this, 0);
    }

    @Override
    public Set keySet() {
        return new CollectionView(this, 1);
    }
}
