package layout;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import veldenia.ambi.pages.SpacingAdjuster;

/**
 * Layout-change listener of the unit page's rows, its kind picking the row:
 * <ul>
 * <li>3: the mode cards (page, container): once laid out, the spare width of the container is
 * spread across the cards by a SpacingAdjuster;</li>
 * <li>4: the switch preset list (container, buttons): the name column of the preset rows takes the
 * width of the widest name, so the rows line up.</li>
 * </ul>
 */
public final class ViewHolder implements View.OnLayoutChangeListener {

    public final int kind;
    public final Object page;
    public final Object container;
    public final Object buttons;

    public ViewHolder(Object a, Object b, int kind) {
        this.kind = kind;
        if (kind == 4) {
            this.page = null;
            this.container = a;
            this.buttons = b;
        } else {
            this.page = a;
            this.container = b;
            this.buttons = null;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        LinearLayout list = (LinearLayout) this.container;
        if (this.kind == 3) {
            int count = list.getChildCount();
            int total = (right - left) - list.getPaddingLeft() - list.getPaddingRight();
            int used = 0;
            for (int i = 0; i < count; i++) {
                used += list.getChildAt(i).getWidth();
            }
            if (count > 1 && used < total) {
                list.post(new SpacingAdjuster(this, total, used, count));
            }
        } else if (this.kind == 4) {
            int count = Math.min(list.getChildCount(), ((List) this.buttons).size());
            int widest = 0;
            for (int i = 0; i < count; i++) {
                TextView name = (TextView) list.getChildAt(i).findViewById(2131297408);
                widest = Math.max(widest, name.getWidth());
            }
            for (int i = 0; i < count; i++) {
                TextView name = (TextView) list.getChildAt(i).findViewById(2131297408);
                if (name.getMinWidth() < widest) {
                    name.setMinWidth(widest);
                }
            }
        }
    }
}
