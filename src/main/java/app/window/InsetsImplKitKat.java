package app.window;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

/**
 * Insets taken from a platform WindowInsets: the system window insets, consumed and round state,
 * read through the library's WindowInsetsCompat. The subclasses add what later SDK levels carry.
 */
public class InsetsImplKitKat extends BaseWindowInsets {
    public final WindowInsets windowInsets;
    public final WindowInsetsCompat compat;
    /** The insets at the root of the view's window, set while the view is attached. */
    public InsetsHolder rootInsets;

    public InsetsImplKitKat(InsetsHolder holder, WindowInsets source) {
        super(holder);
        this.windowInsets = source;
        this.compat = WindowInsetsCompat.toWindowInsetsCompat(source);
    }

    @Override
    public Insets getSystemInsets() {
        return compat.getSystemWindowInsets();
    }

    @Override
    public Insets getInsets(int typeMask) {
        return compat.getInsets(typeMask);
    }

    @Override
    public boolean isConsumed() {
        return compat.isConsumed();
    }

    @Override
    public boolean isRound() {
        return compat.isRound();
    }

    @Override
    public InsetsHolder insetBy(int left, int top, int right, int bottom) {
        return new InsetsHolder(compat.inset(left, top, right, bottom).toWindowInsets());
    }

    @Override
    public void setRootWindowInsets(InsetsHolder rootInsets) {
        this.rootInsets = rootInsets;
    }

    @Override
    public void applyToView(View view) {
        // The root view's own insets are what the window hands to the whole tree.
        if (rootInsets == null && view != null) {
            rootInsets = RootInsets.get(view);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return (o instanceof InsetsImplKitKat) && compat.equals(((InsetsImplKitKat) o).compat);
    }

    @Override
    public int hashCode() {
        return compat.hashCode();
    }
}
