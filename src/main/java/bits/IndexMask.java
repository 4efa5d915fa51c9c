package bits;

/**
 * A growable bit set over child positions: a set bit marks a hidden child. Inserting or removing
 * a position shifts the bits above it, so the mask follows the children as they move.
 */
public final class IndexMask {
    private long[] words;

    public IndexMask(int capacityWords) {
        this.words = new long[Math.max(1, capacityWords)];
    }

    private void ensure(int index) {
        int needed = (index >> 6) + 1;
        if (needed > this.words.length) {
            long[] grown = new long[Math.max(needed, this.words.length * 2)];
            System.arraycopy(this.words, 0, grown, 0, this.words.length);
            this.words = grown;
        }
    }

    public boolean isSet(int index) {
        int word = index >> 6;
        return word < this.words.length && (this.words[word] & (1L << (index & 63))) != 0;
    }

    public void set(int index) {
        ensure(index);
        this.words[index >> 6] |= 1L << (index & 63);
    }

    public void clear(int index) {
        int word = index >> 6;
        if (word < this.words.length) {
            this.words[word] &= ~(1L << (index & 63));
        }
    }

    /** How many bits are set below index. */
    public int countBefore(int index) {
        int count = 0;
        int word = index >> 6;
        for (int i = 0; i < word && i < this.words.length; i++) {
            count += Long.bitCount(this.words[i]);
        }
        if (word < this.words.length) {
            count += Long.bitCount(this.words[word] & ((1L << (index & 63)) - 1));
        }
        return count;
    }

    /** Shifts every bit at index and above up by one, then sets index to value. */
    public void insert(int index, boolean value) {
        ensure(index);
        // The mask grows only when the shift would push a set bit out of the last word.
        if ((this.words[this.words.length - 1] & (1L << 63)) != 0) {
            ensure(this.words.length * 64);
        }
        for (int i = this.words.length * 64 - 1; i > index; i--) {
            if (isSet(i - 1)) {
                set(i);
            } else {
                clear(i);
            }
        }
        if (value) {
            set(index);
        } else {
            clear(index);
        }
    }

    /** Removes index, shifting every bit above it down by one; returns whether it was set. */
    public boolean remove(int index) {
        boolean was = isSet(index);
        int size = this.words.length * 64;
        for (int i = index; i < size - 1; i++) {
            if (isSet(i + 1)) {
                set(i);
            } else {
                clear(i);
            }
        }
        clear(size - 1);
        return was;
    }

    public void reset() {
        java.util.Arrays.fill(this.words, 0L);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = this.words.length - 1; i >= 0; i--) {
            sb.append(Long.toBinaryString(this.words[i])).append(i > 0 ? "xx" : "");
        }
        return sb.toString();
    }
}
