package app.check;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a CompactHashTable's entries in array order: kind 0 gives the keys, any other kind the
 * entries (as MapEntry). remove() takes out the entry last given.
 */
public final class BooleanCallback implements Iterator {
    public final CompactHashTable table;
    public final int kind;
    private int expectedMetadata;
    private int currentIndex;
    private int indexToRemove = -1;

    public BooleanCallback(CompactHashTable table, int kind) {
        this.table = table;
        this.kind = kind;
        this.expectedMetadata = table.metadata;
        this.currentIndex = table.isEmpty() ? -1 : 0;
    }

    @Override
    public boolean hasNext() {
        return this.currentIndex >= 0;
    }

    @Override
    public Object next() {
        if (this.table.metadata != this.expectedMetadata) {
            throw new ConcurrentModificationException();
        }
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int index = this.currentIndex;
        this.indexToRemove = index;
        this.currentIndex = index + 1 < this.table.size() ? index + 1 : -1;
        return this.kind == 0 ? this.table.keyArray()[index] : new MapEntry(this.table, index);
    }

    @Override
    public void remove() {
        if (this.table.metadata != this.expectedMetadata) {
            throw new ConcurrentModificationException();
        }
        if (this.indexToRemove < 0) {
            throw new IllegalStateException("no calls to next() since the last call to remove()");
        }
        this.expectedMetadata += 32;
        this.table.remove(this.table.keyArray()[this.indexToRemove]);
        // The last entry moved into the freed slot, so that slot is visited again.
        this.currentIndex = this.indexToRemove < this.table.size() ? this.indexToRemove : -1;
        this.indexToRemove = -1;
    }
}
