/*
 * Serves three separate roles chosen by its constructor, with owner holding a different object in
 * each. With the no-argument constructor, owner is a StringBuilder whose buffered text onToken and
 * flushRun turn into a text or verbatim token. With a DirectionAlgorithm, isRtl asks the algorithm
 * for a text direction and falls back to flag. With a BottomSheetBehavior, onApplyWindowInsets
 * copies window insets into that behavior and into the view's padding and margins. Each method
 * casts owner to the type its role needs, so calling it on an instance built for another role
 * throws ClassCastException.
 */
package app.ui;

import app.bidi.DirectionAlgorithm;
import app.graphics.EdgeInsets;
import app.layout.InsetsListener;
import app.layout.LayoutUtils;
import app.layout.RelativePadding;
import app.parse.Input;
import app.parse.PrefixToken;
import app.parse.SuffixToken;
import app.parse.TextToken;
import app.parse.Token;
import app.parse.Tokens;
import app.parse.VerbatimToken;
import app.window.BaseWindowInsets;
import app.window.InsetsHolder;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class TextRunAccumulator implements InsetsListener {

    public final Object owner;
    /**
     * In the token role this marks whether the buffered run is verbatim; in the other two roles it
     * is the fixed value given at construction.
     */
    public boolean flag;

    public TextRunAccumulator() {
        this.owner = new StringBuilder();
        this.flag = false;
    }

    /**
     * The pending run is flushed before flag changes, so text buffered earlier keeps the kind set
     * by the previous token. After a prefix, verbatim or suffix token, the next run comes out as
     * verbatim; after any other token it comes out as plain text. The return is null when nothing
     * was buffered.
     */
    public Token onToken(Token token, Input input, int i) {
        Token none = Tokens.NONE;
        if ((token instanceof PrefixToken) || (token instanceof VerbatimToken) || (token instanceof SuffixToken)) {
            Token flushRun = flushRun(i, input);
            if (!this.flag) {
                this.flag = true;
            }
            return flushRun;
        }
        Token run = flushRun(i, input);
        this.flag = false;
        return run;
    }

    public Token flushRun(int i, Input input) {
        StringBuilder sb = (StringBuilder) this.owner;
        Token run = null;
        // An empty buffer yields null and leaves flag and the input untouched.
        if (sb.length() > 0) {
            if (this.flag) {
                // The token covers the input up to position i and carries the buffered text.
                Input part = input.upTo(i);
                String text = sb.toString();
                Token none = Tokens.NONE;
                run = new VerbatimToken(part, text);
            } else {
                Input part = input.upTo(i);
                String text = sb.toString();
                Token none = Tokens.NONE;
                run = new TextToken(part, text);
            }
            // The buffer is cleared after the token is built, so the same text is never emitted
            // twice.
            sb.setLength(0);
        }
        return run;
    }

    public TextRunAccumulator(DirectionAlgorithm algorithm, boolean z) {
        this.owner = algorithm;
        this.flag = z;
    }

    /**
     * Copies two inset sets, read while ignoring visibility, into the behavior and the view.
     * Switches on the behavior decide which parts apply: bottom padding, left and right padding,
     * and each of the left, right and top margins. The returned holder is the one passed in, so
     * the insets are not consumed.
     */
    @Override
    public InsetsHolder onApplyWindowInsets(View view, InsetsHolder insetsHolder, RelativePadding padding) {
        BaseWindowInsets impl = insetsHolder.impl;
        EdgeInsets insetsIgnoringVisibility = impl.getInsetsIgnoringVisibility(7);
        EdgeInsets insetsIgnoringVisibility2 = impl.getInsetsIgnoringVisibility(32);
        BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.owner;
        bottomSheetBehavior.w = insetsIgnoringVisibility.top;
        boolean rtl = LayoutUtils.isLayoutRtl(view);
        boolean z = false;
        // Padding starts from the view's current values, so any side whose switch is off keeps its
        // padding.
        int bottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        if (bottomSheetBehavior.o) {
            bottomSheetBehavior.v = insetsHolder.getBottom();
            // Bottom padding is the holder's bottom inset plus the initial relative bottom
            // padding, e.g. 48 + 16 = 64.
            bottom = bottomSheetBehavior.v + padding.bottom;
        }
        if (bottomSheetBehavior.p) {
            // Start and end padding are mapped to physical sides by layout direction: with RTL, an
            // inset left of 0, start 16 and end 8, the left padding becomes 0 + 8 = 8.
            paddingLeft = insetsIgnoringVisibility.left + (rtl ? padding.end : padding.start);
        }
        if (bottomSheetBehavior.q) {
            paddingRight = insetsIgnoringVisibility.right + (rtl ? padding.start : padding.end);
        }
        // The view's layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (bottomSheetBehavior.s && marginLayoutParams.leftMargin != insetsIgnoringVisibility.left) {
            marginLayoutParams.leftMargin = insetsIgnoringVisibility.left;
            z = true;
        }
        if (bottomSheetBehavior.t && marginLayoutParams.rightMargin != insetsIgnoringVisibility.right) {
            marginLayoutParams.rightMargin = insetsIgnoringVisibility.right;
            z = true;
        }
        if (bottomSheetBehavior.u && marginLayoutParams.topMargin != insetsIgnoringVisibility.top) {
            marginLayoutParams.topMargin = insetsIgnoringVisibility.top;
            z = true;
        }
        // setLayoutParams requests a new layout, so it is called only when at least one margin
        // really changed.
        if (z) {
            view.setLayoutParams(marginLayoutParams);
        }
        // Top padding is always kept as it was.
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, bottom);
        if (this.flag) {
            bottomSheetBehavior.m_2 = insetsIgnoringVisibility2.bottom;
        }
        // The behavior's R() runs when the bottom switch is on or flag was given at construction,
        // after all padding and margins are set.
        if (bottomSheetBehavior.o || this.flag) {
            bottomSheetBehavior.R();
        }
        return insetsHolder;
    }

    public boolean getFlag() {
        return this.flag;
    }

    /**
     * Throws IllegalArgumentException for a null sequence, a negative i, or an i greater than the
     * length. With no algorithm the answer is flag. Otherwise the checker's result 0 gives true, 1
     * gives false, and any other result, e.g. 2, gives flag.
     */
    public boolean isRtl(CharSequence charSequence, int i) {
        if (charSequence == null || i < 0 || charSequence.length() - i < 0) {
            throw new IllegalArgumentException();
        }
        DirectionAlgorithm algorithm = (DirectionAlgorithm) this.owner;
        if (algorithm == null) {
            return getFlag();
        }
        int result = algorithm.checkRtl(charSequence, i);
        if (result != 0) {
            if (result != 1) {
                return getFlag();
            }
            return false;
        }
        return true;
    }

    public TextRunAccumulator(BottomSheetBehavior bottomSheetBehavior, boolean z) {
        this.owner = bottomSheetBehavior;
        this.flag = z;
    }
}
