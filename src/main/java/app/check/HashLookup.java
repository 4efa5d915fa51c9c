package app.check;

/**
 * The hash chains of a CompactHashTable. table holds, per bucket, the first entry's index plus 1
 * (0 when empty); entries[i] holds the entry's hash in the bits above mask and the next entry's
 * index plus 1 in the bits of mask.
 */
public final class HashLookup {
    private HashLookup() {
    }

    public static int smear(Object key) {
        int hash = key == null ? 0 : key.hashCode();
        return 0x1b873593 * Integer.rotateLeft(hash * 0xcc9e2d51, 15);
    }

    /**
     * Unlinks the entry holding key (and value, unless values is null) from its chain; returns its
     * index, or -1 when there is none. The arrays are left for the caller to compact.
     */
    public static int remove(Object key, Object value, int mask, Object table, int[] entries, Object[] keys, Object[] values) {
        int[] buckets = (int[]) table;
        int hash = smear(key);
        int bucket = hash & mask;
        int next = buckets[bucket];
        int previous = -1;
        while (next != 0) {
            int index = next - 1;
            int entry = entries[index];
            if ((entry & ~mask) == (hash & ~mask) && ObjectEquality.equal(key, keys[index])
                    && (values == null || ObjectEquality.equal(value, values[index]))) {
                int after = entry & mask;
                if (previous == -1) {
                    buckets[bucket] = after;
                } else {
                    entries[previous] = (entries[previous] & ~mask) | after;
                }
                return index;
            }
            previous = index;
            next = entry & mask;
        }
        return -1;
    }
}
