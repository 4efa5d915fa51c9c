/*
 * Supplies a value picked by kind: 0 returns value cast to String, and any other kind treats value
 * as a FragmentManager and reports whether the fragment in android.R.id.content is a visible
 * NetworkListPage.
 */
package veldenia.ambi.pages;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import java.util.function.Supplier;

public final class ValueSupplier implements Supplier {
    public final int kind;
    public final Object value;

    public ValueSupplier(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object get() {
        Object value = this.value;
        switch (this.kind) {
            case 0:
                // The cast fails if value is not a String; null passes through.
                return (String) value;
            default:
                Fragment fragment = ((FragmentManager) value).findFragmentById(android.R.id.content);
                // True only for a NetworkListPage whose isVisible() is true. The result is a boxed
                // Boolean.
                boolean visible = fragment instanceof NetworkListPage && fragment.isVisible();
                return visible;
        }
    }
}
