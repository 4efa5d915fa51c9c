/*
 * Default insets implementation that reports no system, caption or per-type insets, no display
 * cutout, and neither consumed nor round; several getters fall back to getSystemInsets, so a
 * subclass overriding that one method changes them all. Each instance keeps the InsetsHolder that
 * owns it, and getInsets, getStableInsets and getSafeInsets return that holder unchanged. Equality
 * and hashing are computed from the getters rather than the class, so implementations reporting
 * the same values compare equal.
 */
package app.window;

import androidx.core.graphics.Insets;
import androidx.core.view.DisplayCutoutCompat;

import android.os.Build;
import android.view.View;

import java.util.Objects;

public class BaseWindowInsets {
    /**
     * Built once in the static block and returned by insetBy whatever the amounts.
     */
    public static final InsetsHolder CONSUMED;
    public final InsetsHolder insets;

    public void applyToView(View view) {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseWindowInsets)) {
            return false;
        }
        BaseWindowInsets that = (BaseWindowInsets) o;
        // Compares the same five values that hashCode combines, so equal objects always hash
        // alike.
        return isConsumed() == that.isConsumed()
                && isRound() == that.isRound()
                && Objects.equals(getSystemInsets(), that.getSystemInsets())
                && Objects.equals(getCaptionBarInsets(), that.getCaptionBarInsets())
                && Objects.equals(getDisplayCutout(), that.getDisplayCutout());
    }

    public Insets getCaptionBarInsets() {
        return Insets.NONE;
    }

    public DisplayCutoutCompat getDisplayCutout() {
        return null;
    }

    public Insets getImeInsets() {
        return getSystemInsets();
    }

    public InsetsHolder getInsets() {
        return this.insets;
    }

    public Insets getInsets(int typeMask) {
        return Insets.NONE;
    }

    public Insets getInsetsIgnoringVisibility(int typeMask) {
        return Insets.NONE;
    }

    public Insets getMandatorySystemGestureInsets() {
        return getSystemInsets();
    }

    public InsetsHolder getSafeInsets() {
        return this.insets;
    }

    public InsetsHolder getStableInsets() {
        return this.insets;
    }

    public Insets getSystemInsets() {
        return Insets.NONE;
    }

    public Insets getTappableElementInsets() {
        return getSystemInsets();
    }

    @Override
    public int hashCode() {
        return Objects.hash(Boolean.valueOf(isConsumed()), Boolean.valueOf(isRound()), getSystemInsets(), getCaptionBarInsets(), getDisplayCutout());
    }

    public InsetsHolder insetBy(int left, int top, int right, int bottom) {
        return CONSUMED;
    }

    public boolean isConsumed() {
        return false;
    }

    public boolean isRound() {
        return false;
    }

    public void setOverrideInsets(Insets[] insets) {
    }

    public void setRootWindowInsets(InsetsHolder rootInsets) {
    }

    public void setSystemGestureInsets(Insets insets) {
    }

    public BaseWindowInsets(InsetsHolder i) {
        this.insets = i;
    }

    static {
        // Picks a builder by SDK level (30 and up, 29, otherwise the API 20 one), builds a holder
        // and follows getInsets, getStableInsets and getSafeInsets through each impl; in this base
        // class each of those returns its owning holder unchanged.
        CONSUMED = (Build.VERSION.SDK_INT >= 30 ? new InsetsBuilderApi30() : Build.VERSION.SDK_INT >= 29 ? new InsetsBuilderApi29() : new InsetsBuilderApi20()).build().impl.getInsets().impl.getStableInsets().impl.getSafeInsets();
    }
}
