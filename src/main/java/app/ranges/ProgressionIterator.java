/*
 * Iterates first, first + step and onward up to last, boxing each value in next. remove is
 * refused.
 */
package app.ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ProgressionIterator implements Iterator {
    public final int end;
    public boolean hasMore;
    public final int step;
    public int current;

    public final int nextInt() {
        int value = this.current;
        // The end is found by equality, so last must be reachable from first in whole steps. For
        // 1, 7 and step 3 the values are 1, 4 and 7, and then the next call throws.
        if (value != this.end) {
            this.current = this.step + value;
            return value;
        }
        if (!this.hasMore) {
            throw new NoSuchElementException();
        }
        this.hasMore = false;
        return value;
    }

    public ProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        // A positive step needs first <= last and a negative one first >= last. An empty
        // progression starts at last with hasMore false.
        boolean notEmpty = step > 0 ? first <= last : first >= last;
        this.hasMore = notEmpty;
        this.current = notEmpty ? first : last;
    }

    @Override // java.util.Iterator
    public boolean hasNext() {
        return this.hasMore;
    }

    @Override // java.util.Iterator
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.Iterator
    public Object next() {
        return Integer.valueOf(nextInt());
    }
}
