package app.renderer;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import veldenia.ambi.core.view.recyclerView.renderer.Renderer;

/**
 * Holds a row made by its own renderer: the renderer creates the row's view under the parent when
 * the holder is made, and binds and recycles it later.
 */
public final class RendererViewHolder extends RecyclerView.ViewHolder {
    public final Renderer renderer;

    public RendererViewHolder(ViewGroup parent, Renderer renderer) {
        super(renderer.createView(LayoutInflater.from(parent.getContext()), parent));
        this.renderer = renderer;
    }
}
