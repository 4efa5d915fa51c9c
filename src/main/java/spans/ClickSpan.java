package spans;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Link text inside a message or footer: drawn in the given colour, and a tap is handed to the
 * listener with the text view that holds the span. kind tells the callers' links apart.
 */
public final class ClickSpan extends ClickableSpan {
    public final View.OnClickListener listener;
    public final int color;
    public final int kind;

    public ClickSpan(View.OnClickListener listener, int color, int kind) {
        this.listener = listener;
        this.color = color;
        this.kind = kind;
    }

    @Override
    public void onClick(View widget) {
        this.listener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setColor(this.color);
    }
}
