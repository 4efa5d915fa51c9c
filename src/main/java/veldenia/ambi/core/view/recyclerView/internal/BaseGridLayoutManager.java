/*
 * Grid layout manager whose span count is recomputed at the start of every layout pass, by mapping
 * the stored width class through the function that createColumnMapper returns. Subclasses override
 * createColumnMapper. The four-argument constructor loads the size class at once. The one-argument
 * constructor leaves layoutMetrics null, so loadScreenMetrics must run before the first layout.
 */
package veldenia.ambi.core.view.recyclerView.internal;

import androidx.recyclerview.widget.RecyclerView;
import app.actions.MappingFunction;

import sizeclass.SizeClass;


import metrics.Metrics;
import metrics.MetricsCalculator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import java.util.function.Function;

public abstract class BaseGridLayoutManager extends GridLayoutManager {

    /**
     * Default mapper; a new instance is made on every layout pass.
     */
    @NonNull
    public Function createColumnMapper() {
        return new MappingFunction(11);
    }

    /**
     * Public and non-final so the one-argument path can fill it later through loadScreenMetrics.
     */
    public SizeClass layoutMetrics;

    public BaseGridLayoutManager(
        @NonNull Context context,
        @Nullable AttributeSet attrs,
        int defStyleAttr,
        int defStyleRes
    ) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadScreenMetrics(context);
    }

    public BaseGridLayoutManager(Context context) {
        // One column until the first layout pass sets the count from the size class.
        super(context, 1);
    }

    public final void loadScreenMetrics(@NonNull Context context) {
        Metrics metrics = MetricsCalculator.INSTANCE.computeCurrent(context);
        var width = metrics.getBounds().width();
        var height = metrics.getBounds().height();
        layoutMetrics = SizeClass.compute(
            width,
            context.getResources().getDisplayMetrics().density,
            height
        );
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        Function function = createColumnMapper();
        // The mapper must return a non-null Integer of at least 1; null fails on unboxing, and
        // GridLayoutManager rejects counts below 1.
        Integer columnCount = (Integer) function.apply(layoutMetrics.widthClass);
        // The column count is set before super.onLayoutChildren, so the same pass already lays out with it.
        setSpanCount(columnCount);
        super.onLayoutChildren(recycler, state);
    }
}
