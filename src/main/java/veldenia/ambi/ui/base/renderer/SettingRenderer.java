/*
 * Renders a settings row with an optional icon, a title, a summary, a badge and a click handler
 * for the whole row, all read from a SettingItem. createView hands inflation to
 * FloatBuilder.inflate and returns its root. bind needs that binding and sets the content or
 * visibility of each of these views on every call, so values from a recycled row's previous item
 * are overwritten.
 */
package veldenia.ambi.ui.base.renderer;


import app.ui.listeners2.ItemClickListener;
import app.actions.FloatBuilder;

import app.recyclerview.ViewBinder;


import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.base.items.SettingItem;
import veldenia.ambi.util.UiUtils;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class SettingRenderer extends Renderer<SettingItem> {
	public FloatBuilder binding;

	@Override
	public final void bind(ViewHolder holder, Object data) {
		SettingItem item = (SettingItem) data;
		var context = holder.itemView.getContext();
		var colorFilter = item.colorFilter;
		var animation = item.animation;
		var startAnimation = animation != null;
		// The icon shows only when the item has one and enabled is true. It then gets colorFilter
		// and plays the animation if there is one; otherwise any running animation is cleared.
		if (item.icon != null && item.enabled) {
			var icon = item.icon;
			var iconDrawable = UiUtils.getDrawable(context, icon);
			((ImageView) binding.icon).setImageDrawable(iconDrawable);
			((ImageView) binding.icon).setColorFilter(colorFilter);
			((ImageView) binding.icon).setVisibility(View.VISIBLE);
			if (startAnimation) {
				((ImageView) binding.icon).startAnimation(animation);
			}
			else {
				((ImageView) binding.icon).clearAnimation();
			}
		}
		else {
			((ImageView) binding.icon).setVisibility(View.GONE);
		}
		// item.order is used as the title text color. A value of -1 selects the default color
		// resource.
		var position = item.order;
		((TextView) binding.title).setTextColor(position != -1 ? position : UiUtils.getColor(holder.itemView.getContext(), 2131100555));
		var key = item.key;
		((TextView) binding.title).setText(TextUtils.isEmpty(key) ? "" : key);
		var summary = item.description;
		// A null or empty summary is written as an empty string, so text from a recycled row's
		// earlier item does not remain.
		if (!TextUtils.isEmpty(summary)) {
			((TextView) binding.summary).setText(summary);
		}
		else {
			((TextView) binding.summary).setText("");
		}
		((ConstraintLayout) binding.root).setAlpha(item.distance);
		// The listener goes on the whole row. If it is null, any previous listener is cleared.
		ViewBinder listener = item.listener;
		if (listener != null) {
			holder.itemView.setOnClickListener(new ItemClickListener(listener, 15, item));
		}
		else {
			holder.itemView.setOnClickListener(null);
		}

		// item.far, when not null, chooses the badge drawable; otherwise a fixed default drawable
		// is used. The drawable is loaded even when the badge ends up hidden because item.selected
		// is false.
		var badgeIconResId = item.far != null ? item.far : 2131230998;
		var badgeIcon = UiUtils.getDrawable(holder.itemView.getContext(), badgeIconResId);
		((ImageView) binding.badge).setImageDrawable(badgeIcon);
		((ImageView) binding.badge).setVisibility(item.selected ? View.VISIBLE : View.GONE);
	}

	@Override
	public final View createView(LayoutInflater layoutInflater, ViewGroup container) {
		binding = FloatBuilder.inflate(layoutInflater, container);
		return (ConstraintLayout) binding.root;
	}
}
