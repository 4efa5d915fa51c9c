/*
 * Wraps platform WindowInsets in an implementation chosen by SDK level (30, 29, 28, otherwise
 * legacy) and exposes the system insets through four edge getters. The no-argument constructor
 * holds the empty base implementation. Equality and hashing delegate to the implementation, and
 * consumeInsets clamps each edge after subtraction.
 */
package app.window;

import androidx.core.graphics.Insets;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;

public final class InsetsHolder {
    /**
     * On SDK 30 and up taken from InsetsImpl30, otherwise from BaseWindowInsets' own constant.
     */
    public static InsetsHolder CONSUMED;
    public final BaseWindowInsets impl;

    static {
        if (Build.VERSION.SDK_INT >= 30) {
            CONSUMED = InsetsImpl30.CONSUMED;
        } else {
            CONSUMED = BaseWindowInsets.CONSUMED;
        }
    }

    public InsetsHolder(WindowInsets source) {
        if (Build.VERSION.SDK_INT >= 30) {
            this.impl = new InsetsImpl30(this, source);
        } else if (Build.VERSION.SDK_INT >= 29) {
            this.impl = new InsetsImpl29(this, source);
        } else if (Build.VERSION.SDK_INT >= 28) {
            this.impl = new InsetsImpl28(this, source);
        } else {
            this.impl = new InsetsImplLegacy(this, source);
        }
    }

    public InsetsHolder() {
        this.impl = new BaseWindowInsets(this);
    }

    public static Insets consumeInsets(Insets insets, int left, int top, int right, int bottom) {
        // Each edge is reduced and clamped at zero: (10, 20, 0, 5) minus (4, 30, 0, 0) gives (6,
        // 0, 0, 5).
        int l = Math.max(0, insets.left - left);
        int t = Math.max(0, insets.top - top);
        int r = Math.max(0, insets.right - right);
        int b = Math.max(0, insets.bottom - bottom);
        // Nothing changed: hand back the same instance.
        return l == insets.left && t == insets.top && r == insets.right && b == insets.bottom ? insets : Insets.of(l, t, r, b);
    }

    public static InsetsHolder createForAttachedView(View attachedView, WindowInsets insets) {
        // A null insets argument throws at once, while a null or detached view only skips the
        // root-insets step.
        Objects.requireNonNull(insets);
        InsetsHolder insetsHolder = new InsetsHolder(insets);
        if (attachedView != null && attachedView.isAttachedToWindow()) {
            insetsHolder.impl.setRootWindowInsets(RootInsets.get(attachedView));
            // Root insets are set before applyToView runs on the root view.
            insetsHolder.impl.applyToView(attachedView.getRootView());
        }
        return insetsHolder;
    }

    public final int getBottom() {
        return this.impl.getSystemInsets().bottom;
    }

    public final int getLeft() {
        return this.impl.getSystemInsets().left;
    }

    public final int getRight() {
        return this.impl.getSystemInsets().right;
    }

    public final int getTop() {
        return this.impl.getSystemInsets().top;
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return (o instanceof InsetsHolder) && Objects.equals(this.impl, ((InsetsHolder) o).impl);
    }

    public final WindowInsets getWindowInsets() {
        BaseWindowInsets result = this.impl;
        // Only implementations extending InsetsImplKitKat carry a platform object; the base
        // implementation from the no-argument constructor yields null.
        if (result instanceof InsetsImplKitKat) {
            return ((InsetsImplKitKat) result).windowInsets;
        }
        return null;
    }

    public final int hashCode() {
        return this.impl == null ? 0 : this.impl.hashCode();
    }
}
