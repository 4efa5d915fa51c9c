/*
 * Renders a section header with a title and an icon view. createView inflates the layout, requires
 * both the icon and the title children, and keeps them in a SectionHeaderIconBinding. bind shows
 * the caption when there is one and hides the title otherwise.
 */
package veldenia.ambi.ui.base.renderer;

import views.SectionHeaderIconBinding;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.base.items.SectionHeaderWithIconItem;

import app.check.ViewFinder;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class SectionHeaderWithIconRenderer extends Renderer<SectionHeaderWithIconItem> {

	public SectionHeaderIconBinding binding;

	@Override
	public final void bind(ViewHolder holder, Object data) {
		SectionHeaderWithIconItem item = (SectionHeaderWithIconItem) data;
		var title = item.caption;
		var titleSet = !TextUtils.isEmpty(title);
		if (titleSet) {
			binding.title.setText(title);
			binding.title.setVisibility(View.VISIBLE);
		}
		else {
			binding.title.setVisibility(View.GONE);
		}
		// The icon view is hidden on every bind, and nothing from the item is loaded into it.
		binding.icon.setVisibility(View.GONE);
	}

	@Override
	public final View createView(LayoutInflater layoutInflater, ViewGroup container) {
		View view = layoutInflater.inflate(2131493099, container, false);
		// missingId is updated before each lookup, so the NullPointerException names the first
		// child that was not found. That is the icon first, then the title.
		int missingId = 2131297523;
		ImageView icon = (ImageView) ViewFinder.findChildViewById(view, 2131297523);
		if (icon != null) {
			missingId = 2131297524;
			TextView title = (TextView) ViewFinder.findChildViewById(view, 2131297524);
			if (title != null) {
				ConstraintLayout root = (ConstraintLayout) view;
				binding = new SectionHeaderIconBinding(root, icon, title);
				return root;
			}
		}
		String resourceName = view.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}
}
