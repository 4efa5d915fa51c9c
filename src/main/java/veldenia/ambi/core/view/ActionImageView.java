package veldenia.ambi.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import veldenia.ambi.R;
import veldenia.ambi.util.UiUtils;

/**
 * An image button that shows its word after the image, in the image's tint. The page bar
 * (PageActionBar) tags its image buttons with their action ("add", "refresh", "trash"...), and the
 * tag gives the word (the home page's settings button, a slider row's step buttons and a scene
 * tile's delete button carry their tag from their layout); setWord gives one directly. The word is
 * drawn in the view's end padding, or under the image in its bottom padding (setWordBelow).
 */
public class ActionImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int gap;
    private String word;
    private boolean below;

    public ActionImageView(Context context) {
        this(context, null);
    }

    public ActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        gap = UiUtils.dpToPx(context, 4);
        // A tag given in the layout is set without setTag.
        if (getTag() != null) setTag(getTag());
    }

    /** The word of a bar action, or 0 for a tag without one (PageActionBar's empty text buttons too). */
    public static int wordOf(Object tag) {
        if ("add".equals(tag)) return R.string.bt_add;
        if ("refresh".equals(tag)) return R.string.refresh;
        if ("trash".equals(tag)) return R.string.delete;
        if ("done".equals(tag)) return R.string.done;
        if ("select".equals(tag)) return R.string.art_select_all;
        if ("unselect".equals(tag)) return R.string.deselect;
        if ("locate".equals(tag)) return R.string.art_locate;
        if ("settings".equals(tag)) return R.string.settings;
        if ("list".equals(tag)) return R.string.art_list;
        if ("config".equals(tag)) return R.string.config_title;
        if ("down".equals(tag)) return R.string.l2_button_down;
        if ("up".equals(tag)) return R.string.l2_button_up;
        return 0;
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        int word = wordOf(tag);
        setWord(word != 0 ? getResources().getString(word) : null);
    }

    /** The word shown after the image; null shows the image alone. */
    public void setWord(CharSequence word) {
        this.word = word != null ? word.toString() : null;
        int width = this.word != null ? 2 * gap + Math.round(paint.measureText(this.word)) : 0;
        if (below) {
            // The view is as wide as the word at least, which stands in its bottom padding.
            setMinimumWidth(width);
            setPadding(getPaddingLeft(), getPaddingTop(), 0, this.word != null ? gap + Math.round(paint.getFontSpacing()) : 0);
        } else {
            setPadding(getPaddingLeft(), getPaddingTop(), width, getPaddingBottom());
        }
        invalidate();
    }

    /** Shows the word under the image, for a button with no room beside it (a scene tile's corner). */
    public void setWordBelow(boolean below) {
        this.below = below;
        setWord(word);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable image = getDrawable();
        if (word == null || image == null) {
            return;
        }
        // The bar tints its icons with LightingColorFilter(0, c), which paints the word in c too.
        paint.setColor(UiUtils.textColor);
        paint.setColorFilter(image.getColorFilter());
        if (below) {
            canvas.drawText(word, (getWidth() - paint.measureText(word)) / 2, getHeight() - getPaddingBottom() - paint.ascent(), paint);
            return;
        }
        float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2;
        canvas.drawText(word, getWidth() - getPaddingRight() + gap, baseline, paint);
    }
}
