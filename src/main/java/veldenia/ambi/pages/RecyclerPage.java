/*
 * Base for unit pages that show their items in a recycler view with a centered flexbox layout.
 * createChildView inflates the binding and applies insets. onViewCreated postpones the enter
 * transition and registers a pre-draw listener on the parent. onPrepareStart then builds the
 * adapter from the subclass's renderer registry and attaches it. bindLayout shows an icon button
 * only for a network with manual control.
 */
package veldenia.ambi.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.TaggedDispatcher;
import app.recyclerview.RendererAdapter;

import veldenia.ambi.R;
import veldenia.ambi.core.view.recyclerView.CenterFlexboxLayoutManager;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import app.core.DelegatingHolder;
import app.messaging.GenericItemBinding;

import java.util.Objects;

import app.window.InsetsHelper;

public abstract class RecyclerPage extends BaseUnitPage {
	public GenericItemBinding binding;
	public CellSwapTask pendingSwap;
	public RendererAdapter adapter;

	@Override
	public final void onPrepareStart() {
		if (getView() == null)
			return;
		// Subclasses supply the holder registry that the adapter renders with.
		MultiHolder viewHolder = createRendererRegistry();
		CenterFlexboxLayoutManager layoutManager = (CenterFlexboxLayoutManager) ((RecyclerView) binding.recyclerView).getLayoutManager();
		// The layout manager must already be a CenterFlexboxLayoutManager; a missing one throws
		// here, before anything is wired.
		Objects.requireNonNull(layoutManager);
		adapter = new RendererAdapter(viewHolder);
		// sizeCalculator is assigned before requestLayout() is called and before the adapter is attached.
		layoutManager.sizeCalculator = new DelegatingHolder(new TaggedDispatcher(this, 16, layoutManager));
		layoutManager.requestLayout();
		((RecyclerView) binding.recyclerView).setItemViewCacheSize(layoutManager.getColumnCount());
		((RecyclerView) binding.recyclerView).setAdapter(adapter);
		((RecyclerView) binding.recyclerView).setItemAnimator(null);
	}

	@Override
	public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = GenericItemBinding.inflate(inflater, container);
		// Applies window insets to the root layout before returning it.
		InsetsHelper.apply((ConstraintLayout) binding.root, true);
		return (ConstraintLayout) binding.root;
	}

	@Override
	public final void setupViews() {
		// Refreshes the network when one is attached; a null network is skipped.
		if (network != null)
			network.refresh();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		// The enter transition is postponed; the pre-draw listener receives both this page and the
		// parent it watches.
		postponeEnterTransition();
		final ViewGroup parent = (ViewGroup) view.getParent();
		parent.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this, parent, 2));
	}

	@Override
	public final void bindLayout() {
		// The icon shows only for a network with manual control while mode is 1 or 3.
		if (network != null && network.isManualControlEnabled() && (mode == 1 || mode == 3)) {
			((ImageView) binding.iconView).setVisibility(View.VISIBLE);
		} else {
			((ImageView) binding.iconView).setVisibility(View.GONE);
		}
		((ImageView) binding.iconView).setImageDrawable(UiUtils.loadDrawable(((Casa) requireActivity()).getResources(), R.drawable.ic_emoji_objects_black));
		((ImageView) binding.iconView).setColorFilter(((Casa) requireActivity()).getResources().getColor(R.color.isc_spotlight_on, null));
		((ImageView) binding.iconView).setOnClickListener(new ClickDispatcher(1, this));
	}
}
