/*
 * Renders a selectable row with a radio button, a title, an optional description and a bar driven
 * by item.power. createView looks up the four child views, fails on the first one that is absent,
 * and wraps them in a FormState. bind copies a RadioButtonItem into those views and sends taps on
 * the whole row through an ItemClickListener. bind uses binding, so createView must have run on
 * this instance first.
 */
package veldenia.ambi.ui.base.renderer;



import app.ui.listeners2.ItemClickListener;
import app.messaging.FormState;

import app.recyclerview.ViewBinder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.base.items.RadioButtonItem;

import com.google.android.material.radiobutton.MaterialRadioButton;

import app.check.ViewFinder;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class RadioButtonRenderer extends Renderer<RadioButtonItem> {
	public FormState binding;

	@Override
	public final void bind(ViewHolder holder, Object data) {
		RadioButtonItem item = (RadioButtonItem) data;
		final var key = item.title;
		// An empty or null title leaves whatever text the recycled view showed before.
		if (!TextUtils.isEmpty(key)) {
			((TextView) binding.second).setText(key);
		}

		final var title = item.description;
		// The description view is set to GONE when there is no description, so no blank line
		// remains in the row.
		if (!TextUtils.isEmpty(title)) {
			((TextView) binding.fourth).setText(title);
			((TextView) binding.fourth).setVisibility(View.VISIBLE);
		}
		else {
			((TextView) binding.fourth).setVisibility(View.GONE);
		}

		var progress = (ProgressBar) binding.third;
		// Progress is power times the bar's max, rounded. For example, with max 100 and power
		// 0.42, the result 42.0 rounds to 42. A negative power hides the bar.
		progress.setProgress(Math.round(progress.getMax() * item.power));
		((ProgressBar) binding.third).setVisibility(item.power >= 0 ? View.VISIBLE : View.GONE);

		((MaterialRadioButton) binding.first).setChecked(item.selected);

		ViewBinder listener = item.listener;
		// The listener goes on the whole item view. Setting null when the item has no listener
		// drops a listener left by an earlier bind of a recycled row.
		if (listener != null) {
			View.OnClickListener clickListener = new ItemClickListener(listener, 14, item);
			holder.itemView.setOnClickListener(clickListener);
		}
		else {
			holder.itemView.setOnClickListener(null);
		}
	}

	@Override
	public final View createView(LayoutInflater layoutInflater, ViewGroup container) {
		View view = layoutInflater.inflate(2131493074, container, false);
		int missingId = 2131297351;
		MaterialRadioButton radioButton = (MaterialRadioButton) ViewFinder.findChildViewById(view, 2131297351);
		if (radioButton != null) {
			missingId = 2131297352;
			TextView title = (TextView) ViewFinder.findChildViewById(view, 2131297352);
			if (title != null) {
				missingId = 2131297353;
				ProgressBar progress = (ProgressBar) ViewFinder.findChildViewById(view, 2131297353);
				if (progress != null) {
					missingId = 2131297354;
					TextView label = (TextView) ViewFinder.findChildViewById(view, 2131297354);
					if (label != null) {
						ConstraintLayout root = (ConstraintLayout) view;
						binding = new FormState(root, radioButton, title, progress, label);
						return root;
					}
				}
			}
		}
		throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
	}
}
