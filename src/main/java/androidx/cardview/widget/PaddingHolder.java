package androidx.cardview.widget;

import android.graphics.Rect;

import java.lang.reflect.Method;

/**
 * A card's shadow padding as the app's copy of the card delegate (veldenia.ambi.pages.MultiHolder,
 * kind 29) sets it: bounds is the card's shadow bounds and padding its content padding (the
 * card's own Rects, so what is set here is what the card reads), and applyPadding sets the
 * frame's padding past CardView.setPadding, which ignores outside calls.
 */
public final class PaddingHolder {
    public final CardView card;
    public final Rect bounds;
    public final Rect padding;

    public PaddingHolder(CardView card) {
        this.card = card;
        this.bounds = card.mShadowBounds;
        this.padding = card.mContentPadding;
    }

    /** Sets the card's padding as FrameLayout.setPadding does, through the card's own bridge to it. */
    public static void applyPadding(PaddingHolder holder, int left, int top, int right, int bottom) {
        try {
            Method method = CardView.class.getDeclaredMethod("access$001", CardView.class, int.class, int.class,
                    int.class, int.class);
            method.setAccessible(true);
            method.invoke(null, holder.card, left, top, right, bottom);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("CardView padding", e);
        }
    }
}
