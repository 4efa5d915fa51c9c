/*
 * Immutable value of a level, a count and a label that compares all three fields for equality.
 */
package app.actions;

import java.util.Objects;

public final class ItemKey {
    public final int count;
    public final int level;
    public final String label;

    /**
     * Arguments come level first, then count, which differs from the field declaration order.
     */
    public ItemKey(int level, int count, String label) {
        this.level = level;
        this.label = label;
        this.count = count;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ItemKey)) {
            return false;
        }
        ItemKey itemKey = (ItemKey) obj;
        return this.count == itemKey.count && this.level == itemKey.level && Objects.equals(this.label, itemKey.label);
    }

    /**
     * Only the level feeds the hash, as level - 1 or null for level 0, so keys equal under equals
     * always share a hash.
     */
    public final int hashCode() {
        int level = this.level;
        return Objects.hash(level == 0 ? null : Integer.valueOf(level - 1));
    }
}
