package app.pagekeys;

import com.google.android.gms.common.internal.Objects;

import veldenia.ambi.pages.CallbackAdapter2;

import java.util.Arrays;

/**
 * Wraps a page so it can be used as a key. Two handles are equal when Objects.equal finds
 * their pages equal.
 */
public final class PageHandle {
    public final CallbackAdapter2 page;

    public PageHandle(CallbackAdapter2 callbackAdapter2) {
        this.page = callbackAdapter2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PageHandle)) {
            return false;
        }
        CallbackAdapter2 callbackAdapter2 = this.page;
        CallbackAdapter2 callbackAdapter22 = ((PageHandle) obj).page;
        if (Objects.equal(callbackAdapter2, callbackAdapter22)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the page together with a fixed constant, so equal handles hash alike.
        return Arrays.hashCode(new Object[]{this.page, Float.valueOf(0.0f)});
    }
}
