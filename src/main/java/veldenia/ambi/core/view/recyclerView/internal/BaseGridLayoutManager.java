package veldenia.ambi.core.view.recyclerView.internal;

import app.actions.MappingFunction;

import app.layout.LayoutMetrics;

import app.list.Recycler;
import app.list.State;

import app.metrics.MetricsFactory;
import app.metrics.ScreenMetrics;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import java.util.function.Function;

/**
 * Grid layout manager that sets its column count from the screen size class on each layout pass.
 */
public abstract class BaseGridLayoutManager extends GridLayoutManager {

    @NonNull
    public Function createColumnMapper() {
        return new MappingFunction(11);
    }

    public LayoutMetrics layoutMetrics;

    public BaseGridLayoutManager(
        @NonNull Context context,
        @Nullable AttributeSet attrs,
        int defStyleAttr,
        int defStyleRes
    ) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadScreenMetrics(context);
    }

    /**
     * Leaves layoutMetrics null. A subclass using this constructor must call loadScreenMetrics
     * before the first layout.
     */
    public BaseGridLayoutManager() {}

    /**
     * Captures bounds and density at the moment of the call; the result is kept until the method
     * is called again.
     */
    public final void loadScreenMetrics(@NonNull Context context) {
        ScreenMetrics metrics = MetricsFactory.DEFAULT.forContext(context);
        var width = metrics.getBounds().width();
        var height = metrics.getBounds().height();
        layoutMetrics = LayoutMetrics.create(
            width,
            context.getResources().getDisplayMetrics().density,
            height
        );
    }

    @Override
    public final void p0(Recycler recycler, State state) {
        // A new mapper is created on every pass. Its result is cast to Integer, so a mapper
        // returning any other type throws ClassCastException.
        Function function = createColumnMapper();
        Integer columnCount = (Integer) function.apply(layoutMetrics.sizeClass);
        // The column count is set before super.p0, so the same pass already lays out with it.
        E1(columnCount);
        super.p0(recycler, state);
    }
}
