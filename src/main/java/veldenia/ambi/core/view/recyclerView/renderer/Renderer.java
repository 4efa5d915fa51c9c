/*
 * Base for item renderers: createView builds a view from an inflater and a parent, bind fills a
 * holder with data, and recycle is an empty hook that subclasses may override.
 */
package veldenia.ambi.core.view.recyclerView.renderer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public abstract class Renderer<T> {

    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    public abstract void bind(ViewHolder holder, Object data);

    public void recycle() { }
}
