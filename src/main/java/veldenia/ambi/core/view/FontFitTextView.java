/*
 * A text view that shrinks its text size until its longest line fits the available width, never
 * going below a minimum taken from a styled attribute. Measuring, size changes and text changes
 * all call fitTextToWidth. That method tests sizes on a private copy of the view's paint and keeps
 * fittedTextSize as the size each later fit starts from.
 */
package veldenia.ambi.core.view;

import veldenia.ambi.R;
import app.constants.StyleableAttributes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.ui.text.LineHeightTextView;

public class FontFitTextView extends LineHeightTextView {
    /**
     * The starting size for each fit; setTextSize refreshes it, and fitTextToWidth restores it
     * after shrinking.
     */
    public float fittedTextSize;
    public final Paint paint;
    public final float minTextSize;

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FontFitTextView, 0, 0);
        // Attribute index 0 in pixels, or 2 px when it is absent; the search below never goes
        // under this size.
        this.minTextSize = (float) ta.getDimensionPixelSize(0, 2);
        ta.recycle();
        this.paint = new Paint();
        this.paint.set(getPaint());
        this.fittedTextSize = getTextSize();
    }

    public final void fitTextToWidth(String text, int maxWidth) {
        if (maxWidth > 0) {
            if (!text.isEmpty()) {
                // Padding is subtracted first; if 2 px or less remain, the size is left as it is.
                maxWidth -= getPaddingLeft() + getPaddingRight();
                if (maxWidth > 2) {
                    String[] lineArr = text.split("\n");
                    if (lineArr.length > 1) {
                        String validString = "";
                        for (String str : lineArr) {
                            // Only the longest line by character count is measured; on a tie, the
                            // later line wins because of >=.
                            if (str.length() >= validString.length()) {
                                validString = str;
                            }
                        }
                        text = validString;
                    }
                    this.paint.set(getPaint());
                    this.paint.setTextSize(this.fittedTextSize);
                    if (this.paint.measureText(text) <= ((float) maxWidth)) {
                        setTextSize(0, this.fittedTextSize);
                        return;
                    }
                    float tooBig = this.fittedTextSize;
                    float tooSmall = this.minTextSize;
                    // Bisects between fittedTextSize and minTextSize until the two are within 0.5
                    // px. Example, with width proportional to size (400 px at 40), a 200 px limit
                    // and a minimum of 10: 25 is too big, 17.5 fits, 21.25 too big, 19.375 fits,
                    // 20.3125 too big, 19.84 fits. The gap is then 0.47, so 19.84 is used.
                    while (tooBig - tooSmall > 0.5f) {
                        float tryNextValue = (tooBig + tooSmall) / 2.0f;
                        this.paint.setTextSize(tryNextValue);
                        if (this.paint.measureText(text) >= ((float) maxWidth)) {
                            tooBig = tryNextValue;
                        } else {
                            tooSmall = tryNextValue;
                        }
                    }
                    // setTextSize overwrites fittedTextSize with the shrunken size, so it is saved
                    // and put back. Without this, each fit would start from an ever smaller size,
                    // and the text could never grow again.
                    float reepespectedFittedTextSize = this.fittedTextSize;
                    // Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixel sizes used while
                    // measuring.
                    setTextSize(0, tooSmall);
                    this.fittedTextSize = reepespectedFittedTextSize;
                }
            }
        }
    }

    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = getMeasuredHeight();
        fitTextToWidth(getText().toString(), parentWidth);
        // The width comes straight from the spec size whatever its mode, and the height that super
        // computed is kept.
        setMeasuredDimension(parentWidth, parentHeight);
    }

    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            fitTextToWidth(getText().toString(), w);
        }
    }

    public final void onTextChanged(CharSequence text, int start, int before, int after) {
        fitTextToWidth(text.toString(), getWidth());
    }

    public final void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        this.fittedTextSize = getTextSize();
    }
}
