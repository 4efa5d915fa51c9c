package veldenia.ambi.core.view.recyclerView;

import app.actions.MappingFunction;

import app.messaging.FormState;

import app.recyclerview.ImageSpanSizeLookup;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import veldenia.ambi.core.view.recyclerView.internal.BaseGridLayoutManager;

import java.util.function.Function;

public class ImageGridLayoutManager extends BaseGridLayoutManager {

    public final FormState gridSpacing;

    /**
     * The single-argument base constructor does not load metrics, so this call is required. Without it
     * layoutMetrics stays null and the column lookup in onLayoutChildren fails.
     */
    public ImageGridLayoutManager(@NonNull Context context) {
        super(context);
        loadScreenMetrics(context);
        gridSpacing = new FormState();
        setSpanSizeLookup(new ImageSpanSizeLookup(this));
    }

    public ImageGridLayoutManager(
        Context context,
        AttributeSet attrs,
        int defStyleAttr,
        int defStyleRes
    ) {
        super(context, attrs, defStyleAttr, defStyleRes);
        gridSpacing = new FormState();
        setSpanSizeLookup(new ImageSpanSizeLookup(this));
    }

    @NonNull
    @Override
    public final Function createColumnMapper() {
        return new MappingFunction(10);
    }
}
