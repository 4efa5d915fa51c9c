/*
 * Renders a section header made of one HeaderIconButtonView that carries a title, a Lottie icon
 * and a listener. createView inflates the layout, rejects a null root, and wraps that one view in
 * a TaggedWrapper. bind sets the title, icon and listener, then starts or stops the icon animation
 * depending on item.enabled.
 */
package veldenia.ambi.ui.base.renderer;

import swipe.TaggedWrapper;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.SimpleColorFilter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import veldenia.ambi.core.view.HeaderIconButtonView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.base.items.SectionHeaderButtonItem;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.button.MaterialButton;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class SectionHeaderButtonRenderer extends Renderer<SectionHeaderButtonItem> {

	public TaggedWrapper binding;

	@Override
	public final void bind(ViewHolder holder, Object data) {
		SectionHeaderButtonItem item = (SectionHeaderButtonItem) data;
		((HeaderIconButtonView) binding.value).setTitle(item.caption);
		var headerView = (HeaderIconButtonView) binding.value;
		headerView.loadIcon(item.description, new SimpleColorFilter(item.icon));
		headerView.state = item.listener;
		// When enabled, if the icon exists and is not already running, the button background and
		// icon filter get fixed colors and the animation plays. An animation that is already
		// running is left alone, so binding again does not restart it.
		if (item.enabled) {
			LottieDrawable animator = headerView.icon;
			if (animator != null && !animator.isAnimating()) {
				((MaterialButton) headerView.views.primary)
						.setBackgroundTintList(ColorStateList.valueOf(UiUtils.getColor(headerView.getContext(), 2131100563)));
				headerView.colorFilter = new SimpleColorFilter(UiUtils.getColor(headerView.getContext(), 2131100533));
				headerView.icon.playAnimation();
			}
		}
		else {
			// When disabled, the pressed filter is always restored. The background tint is reset,
			// and the animation cancelled, only when an animation was running.
			headerView.colorFilter = headerView.pressedFilter;
			LottieDrawable animator = headerView.icon;
			if (animator != null && animator.isAnimating()) {
				((MaterialButton) headerView.views.primary).setBackgroundTintList(headerView.backgroundTint);
				// stop the running animation and drop queued work
				LottieDrawable running = headerView.icon;
				running.cancelAnimation();
			}
		}
	}

	@Override
	public final View createView(LayoutInflater layoutInflater, ViewGroup container) {
		View view = layoutInflater.inflate(2131493095, container, false);
		if (view == null) {
			throw new NullPointerException("rootView");
		}
		var headerView = (HeaderIconButtonView) view;
		binding = new TaggedWrapper(headerView, headerView, 11);
		return headerView;
	}
}
