/*
 * Renders a DotControlItem as a single RoundedImageView whose alpha follows the item's value.
 * createView inflates the layout, checks and casts the root, and wraps it in a DelegatingHolder
 * that bind reads later.
 */
package veldenia.ambi.ui.main.devices.renderer;

import app.core.DelegatingHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import veldenia.ambi.core.view.RoundedImageView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.devices.items.DotControlItem;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class DotControlRenderer extends Renderer<DotControlItem> {
    public DelegatingHolder binding;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(2131492906, parent, false);
        // The root is checked before the cast, so a null becomes a failure named "rootView"
        // instead of an unnamed one.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        RoundedImageView dot = (RoundedImageView) rootView;

        binding = new DelegatingHolder(dot, 11, dot);
        return dot;
    }

    @Override
    public final void bind(ViewHolder holder, Object o) {
        DotControlItem item = (DotControlItem) o;
        ((RoundedImageView) binding.root).setAlpha(item.value);
    }
}
