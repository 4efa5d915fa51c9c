/*
 * Renders a plain section header that shows a title when the item has a caption and another view
 * when it has none. createView looks up both children, fails with the ID of the first one missing,
 * and stores them in a P1_2 binding. bind switches between the two views.
 */
package veldenia.ambi.ui.base.renderer;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import veldenia.ambi.core.view.UITextView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.base.items.SectionHeaderItem;

import com.google.android.gms.internal.measurement.P1_2;

import app.check.ViewFinder;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class SectionHeaderRenderer extends Renderer<SectionHeaderItem> {

	public P1_2 binding;

	@Override
	public final void bind(ViewHolder holder, Object data) {
		SectionHeaderItem item = (SectionHeaderItem) data;
		var title = item.caption;
		// Exactly one view is visible. A non-empty caption shows the title and hides the view in
		// r. An empty caption hides the title, which keeps its old text, and shows the view in r.
		var titleSet = !TextUtils.isEmpty(title);
		if (titleSet) {
			((UITextView) binding.q).setText(title);
		}
		((UITextView) binding.q).setVisibility(titleSet ? View.VISIBLE : View.GONE);
		((View) binding.r).setVisibility(!titleSet ? View.VISIBLE : View.GONE);
	}

	@Override
	public final View createView(LayoutInflater layoutInflater, ViewGroup container) {
		View view = layoutInflater.inflate(2131493097, container, false);
		int missingId = 2131297524;
		UITextView title = (UITextView) ViewFinder.findChildViewById(view, 2131297524);
		if (title != null) {
			missingId = 2131297525;
			View divider = ViewFinder.findChildViewById(view, 2131297525);
			if (divider != null) {
				ConstraintLayout root = (ConstraintLayout) view;
				binding = new P1_2(root, title, divider, 12);
				return root;
			}
		}
		// missingId holds the ID of the last lookup, which is the one that returned null.
		String resourceName = view.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}
}
