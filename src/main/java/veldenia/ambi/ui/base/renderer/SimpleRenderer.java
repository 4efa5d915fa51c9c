/*
 * Renders a row made of a single TextView. createView inflates it, rejects a null root and wraps
 * it in a SimpleItemBinding. bind sets the text, the text color and the click listener from a
 * SimpleItem.
 */
package veldenia.ambi.ui.base.renderer;



import app.ui.listeners2.ItemClickListener;
import app.recyclerview.ViewBinder;

import views.SimpleItemBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.base.items.SimpleItem;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class SimpleRenderer extends Renderer<SimpleItem> {
	public SimpleItemBinding binding;

	@Override
	public final void bind(ViewHolder holder, Object data) {
		SimpleItem item = (SimpleItem) data;
		var text = item.text;
		binding.textView.setText(text);
		binding.textView.setTextColor(item.textColor);

		ViewBinder listener = item.listener;
		// The listener goes on the text view itself. Null clears a listener left from an earlier
		// bind of the recycled view.
		if (listener != null) {
			binding.textView.setOnClickListener(new ItemClickListener(listener, 16, item));
		}
		else {
			binding.textView.setOnClickListener(null);
		}
	}

	@Override
	public final View createView(LayoutInflater layoutInflater, ViewGroup container) {
		View view = layoutInflater.inflate(2131493108, container, false);
		if (view == null) {
			throw new NullPointerException("rootView");
		}
		var textView = (TextView) view;
		binding = new SimpleItemBinding(textView, textView);
		return textView;
	}
}
