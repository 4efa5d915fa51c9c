/*
 * Renders an info row backed by a single InfoView. createView inflates it, rejects a null root,
 * and wraps it in a TaggedWrapper. bind passes the item's info and icon to setTextWithIcon.
 */
package veldenia.ambi.ui.base.renderer;

import swipe.TaggedWrapper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import veldenia.ambi.core.view.InfoView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.base.items.SectionInfoItem;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class SectionInfoRenderer extends Renderer<SectionInfoItem> {
	public TaggedWrapper binding;

	@Override
	public final void bind(ViewHolder holder, Object data) {
		SectionInfoItem item = (SectionInfoItem) data;
		((InfoView) binding.value).setTextWithIcon(item.info, item.icon);
	}

	@Override
	public final View createView(LayoutInflater layoutInflater, ViewGroup container) {
		View view = layoutInflater.inflate(2131492975, container, false);
		if (view == null) {
			throw new NullPointerException("rootView");
		}
		// The inflated root is the InfoView itself, so the same view is passed as both wrapper
		// arguments.
		var infoView = (InfoView) view;
		binding = new TaggedWrapper(infoView, infoView, 10);
		return infoView;
	}
}
