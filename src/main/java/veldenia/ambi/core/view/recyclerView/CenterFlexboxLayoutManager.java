/*
 * Lays out RecyclerView items in rows with the free space spread evenly, and gives each item an
 * equal share of the row. The share comes from a span count cached as an AtomicInteger in the
 * holder's secondary slot. getFlexItemAt fills that slot from the primary provider on first use
 * and only reads it after that. Each of the five item-change callbacks empties it again. The
 * window size class is computed once at construction and feeds getColumnCount.
 */
package veldenia.ambi.core.view.recyclerView;

import app.actions.ActionDispatcher;

import app.core.DelegatingHolder;

import sizeclass.SizeClass;
import sizeclass.WidthClass;

import app.log.DisplayUtils;

import metrics.Metrics;
import metrics.MetricsCalculator;

import app.recyclerview.ItemSpanProvider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.concurrent.atomic.AtomicInteger;

public final class CenterFlexboxLayoutManager extends FlexboxLayoutManager {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Size class of the metrics bounds at construction; it is final, so a later resize or rotation
     * does not change it for this manager.
     */
    public final SizeClass layoutMetrics;
    /**
     * Primary holds the span provider and secondary the cached count; the field is public and
     * reassignable, and each getFlexItemAt reads whichever holder is current.
     */
    public DelegatingHolder sizeCalculator;

    public CenterFlexboxLayoutManager(
        @NonNull Context context,
        @Nullable AttributeSet attrs,
        int defStyleAttr,
        int defStyleRes
    ) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The size class is chosen from the bounds width and height of these metrics together with
        // the display density.
        Metrics metrics = MetricsCalculator.INSTANCE.computeCurrent(context);
        var width = metrics.getBounds().width();
        var height = metrics.getBounds().height();
        layoutMetrics = SizeClass.compute(
            width,
            context.getResources().getDisplayMetrics().density,
            height
        );

        // Flex direction 0 is FlexDirection.ROW, so items flow along horizontal rows.
        setFlexDirection(0);

        // 5 is JustifyContent.SPACE_EVENLY.
        setJustifyContent(5);

        var itemSizeCalculator = new ActionDispatcher(16, this);
        // secondary starts null, so the first call to getFlexItemAt asks the provider for the span count.
        sizeCalculator = new DelegatingHolder(itemSizeCalculator);
        // Requests a layout pass so the direction and justification set above take effect.
        requestLayout();
    }

    @NonNull
    @Override
    public final View getFlexItemAt(int position) {
        var view = super.getFlexItemAt(position);

        var layoutParams = (LayoutParams) view.getLayoutParams();
        var calculator = sizeCalculator;
        // the span count is computed once and cached until the items change
        if ((AtomicInteger) calculator.secondary == null) {
            // The position that triggers the refill decides the count for every item until the
            // next reset; if position 7 is laid out first, spanSizeAt(7) sets the basis for all of
            // them.
            calculator.secondary = new AtomicInteger(((ItemSpanProvider) calculator.primary).spanSizeAt(position));
        }
        // Each item gets 99% of the row divided by the count; a count of 4 gives 0.2475, so four
        // items fill 99% of the row.
        layoutParams.setFlexBasisPercent(0.99F / ((AtomicInteger) calculator.secondary).get());

        return view;
    }

    @Override
    public final void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);
        // Every item-change callback clears the cached span, so the next getFlexItemAt call asks the
        // provider again.
        sizeCalculator.secondary = null;
    }

    @Override
    public final void onItemsChanged(RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);
        sizeCalculator.secondary = null;
    }

    @Override
    public final void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsUpdated(recyclerView, positionStart, itemCount);
        sizeCalculator.secondary = null;
    }

    @Override
    public final void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount);
        sizeCalculator.secondary = null;
    }

    /**
     * EXPANDED gives 5 columns, MEDIUM gives 4 and any other size class gives 3. Device model
     * ordinals 4 and 30 lose one column, so EXPANDED on such a device gives 4.
     */
    public final int getColumnCount() {
        // Ordinal of DisplayUtils.model, compared only against 4 and 30 below.
        var ordinal = DisplayUtils.model.ordinal();
        var columnCount = 4;
        var reduction = ordinal != 4 && ordinal != 30 ? 0 : 1;

        var sizeClass = layoutMetrics.widthClass;
        if (sizeClass == WidthClass.EXPANDED) {
            columnCount = 5;
        } else if (sizeClass != WidthClass.MEDIUM) {
            columnCount = 3;
        }
        // MEDIUM on model ordinal 30 gives 4 - 1 = 3 columns.
        return columnCount - reduction;
    }

    @Override
    public final void onItemsMoved(RecyclerView recyclerView, int positionStart, int toPosition, int itemCount) {
        super.onItemsMoved(recyclerView, positionStart, toPosition, itemCount);
        sizeCalculator.secondary = null;
    }
}
