/*
 * Each of the three layout-param factories builds params the usual way and, if the orientation is
 * horizontal at that moment, overwrites their width with fixedWidth. Vertical lists keep the width
 * that came from the defaults, the XML attributes or the source params.
 */
package veldenia.ambi.core.view.recyclerView;

import androidx.recyclerview.widget.RecyclerView;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import veldenia.ambi.util.UiUtils;


/**
 * Linear layout manager that forces a fixed pixel width, read once from a dimension resource, onto
 * child layout params, but only while the orientation is horizontal (0).
 */
public class FixedWidthLayoutManager extends LinearLayoutManager {

    /**
     * Final, so a configuration change does not refresh it for this instance.
     */
    public final int fixedWidth;

    public FixedWidthLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        fixedWidth = UiUtils.getDimensionPx(context, 2131166037);
    }

    @Override
    public final RecyclerView.LayoutParams generateDefaultLayoutParams() {
        RecyclerView.LayoutParams layoutParams = super.generateDefaultLayoutParams();
        // Orientation is checked on every call, so params built before an orientation change keep
        // their old width.
        if (getOrientation() == 0) {
            layoutParams.width = fixedWidth;
        }
        return layoutParams;
    }

    @Override
    public final RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        // These params are built straight from the XML attributes and then get the same width
        // override.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(context, attrs);
        if (getOrientation() == 0) {
            layoutParams.width = fixedWidth;
        }
        return layoutParams;
    }

    @Override
    public final RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        RecyclerView.LayoutParams layoutParams = super.generateLayoutParams(lp);
        if (getOrientation() == 0) {
            layoutParams.width = fixedWidth;
        }
        return layoutParams;
    }
}
