/*
 * Value key pairing an int index with a PageHandle. equals requires the same index and handles
 * that Objects.equal finds equal, and hashCode hashes those same two fields together with fixed
 * constants, so equal keys hash alike and can be used in hash maps and sets.
 */
package app.pagekeys;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class PageKey {
    public final int index;
    public final PageHandle handle;

    public PageKey(int i, PageHandle pageHandle) {
        this.index = i;
        this.handle = pageHandle;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PageKey)) {
            return false;
        }
        PageKey pageKey = (PageKey) obj;
        return this.index == pageKey.index && Objects.equal(null, null) && Objects.equal(this.handle, pageKey.handle);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.index), false, null, this.handle});
    }
}
