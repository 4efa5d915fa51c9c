package gesture;

import android.view.View;

import app.touch.ViewTouchCallback;

/**
 * Long-click listener of a list cell: hands the target the pressed view and the item fixed at
 * construction (kind 0 a nearby device cell, kind 1 a palette swatch). The target's answer says
 * whether the long click was consumed.
 */
public final class LongClickAction implements View.OnLongClickListener {
    public final Object target;
    public final Object item;
    public final int kind;

    public LongClickAction(Object target, Object item, int kind) {
        this.target = target;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        return ((ViewTouchCallback) this.target).onItemTouch(view, this.item);
    }
}
