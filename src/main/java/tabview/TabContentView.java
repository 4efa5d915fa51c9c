package tabview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A tab's view: its children (icon, title, custom view) side by side. The content size is the
 * extent of the visible children, which a tab indicator fits itself to.
 */
public class TabContentView extends LinearLayout {
    public TabContentView(Context context) {
        super(context);
    }

    /** From the left edge of the first visible child to the right edge of the last one. */
    public int getContentWidth() {
        int left = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                left = Math.min(left, child.getLeft());
                right = Math.max(right, child.getRight());
            }
        }
        return right > left ? right - left : 0;
    }

    /** From the top edge of the highest visible child to the bottom edge of the lowest one. */
    public int getContentHeight() {
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                top = Math.min(top, child.getTop());
                bottom = Math.max(bottom, child.getBottom());
            }
        }
        return bottom > top ? bottom - top : 0;
    }
}
