/*
 * Shows palette items in a ten-column grid whose inflated root is itself the RecyclerView, with
 * every item drawn by PaletteRenderer through a RendererAdapter. A rectangular item decoration,
 * one dp wide and in a resource color, separates the cells. setItems hands each new list to the
 * adapter.
 */
package veldenia.ambi.core.view;

import swipe.TaggedWrapper;

import app.recyclerview.RendererAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import veldenia.ambi.pages.MultiHolder;
import veldenia.ambi.ui.main.control.renderer.PaletteRenderer;
import veldenia.ambi.util.UiUtils;

import app.recyclerview.RectItemDecoration;

import java.util.List;

import app.check.ListItem;

public class PaletteView extends FrameLayout {
    public final RendererAdapter adapter;

    public PaletteView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TaggedWrapper taggedWrapper = new TaggedWrapper(9);
        taggedWrapper.registerRenderer(PaletteRenderer.class);
        MultiHolder renderers = taggedWrapper.createRendererRegistry();
        // The adapter is built before inflation so it is ready to attach once the RecyclerView
        // exists.
        this.adapter = new RendererAdapter(renderers);
        View viewInflate = LayoutInflater.from(context).inflate(2131493066, this, false);
        addView(viewInflate);
        if (viewInflate == null) {
            throw new NullPointerException("rootView");
        }
        RecyclerView recyclerView = (RecyclerView) viewInflate;
        recyclerView.setLayoutManager(new GridLayoutManager(context, 10));
        recyclerView.addItemDecoration(new RectItemDecoration(UiUtils.dpToPx(context, 1.0f), context.getResources().getColor(2131100499, null)));
        // With no item animator, list updates redraw cells in place without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(this.adapter);
    }

    public void setItems(List<ListItem> list) {
        // Passes the list straight to the adapter, which handles any update of the grid.
        this.adapter.submitList(list);
    }
}
