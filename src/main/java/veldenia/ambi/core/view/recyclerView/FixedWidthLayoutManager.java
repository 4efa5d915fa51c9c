package veldenia.ambi.core.view.recyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import veldenia.ambi.util.UiUtils;

import app.list.RecyclerLayoutParams;

/**
 * Linear layout manager that forces a fixed pixel width, read once from a dimension resource, onto
 * child layout params, but only while E is 0.
 */
public class FixedWidthLayoutManager extends LinearLayoutManager {

    public final int fixedWidth;

    public FixedWidthLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        fixedWidth = UiUtils.getDimensionPx(context, 2131166037);
    }

    @Override
    public final RecyclerLayoutParams C() {
        RecyclerLayoutParams layoutParams = super.C();
        // All three creation paths apply the same override, so params end up with the same width
        // however they were made.
        if (E == 0) {
            layoutParams.width = fixedWidth;
        }
        return layoutParams;
    }

    @Override
    public final RecyclerLayoutParams D(Context context, AttributeSet attrs) {
        // Params are built directly from the attributes instead of through super.
        RecyclerLayoutParams layoutParams = new RecyclerLayoutParams(context, attrs);
        if (E == 0) {
            layoutParams.width = fixedWidth;
        }
        return layoutParams;
    }

    @Override
    public final RecyclerLayoutParams E(ViewGroup.LayoutParams lp) {
        RecyclerLayoutParams layoutParams = super.E(lp);
        if (E == 0) {
            layoutParams.width = fixedWidth;
        }
        return layoutParams;
    }
}
