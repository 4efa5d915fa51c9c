/*
 * Base fragment that shows subclass pages in a ViewPager2 under a TabLayout. Subclasses supply the
 * page count, the titles, the start page and the page factory. createChildView inflates the layout
 * and keeps the tab layout and the pager in binding, and onViewCreated then sets the adapter,
 * links the tabs to the pager and selects the start page. onViewCreated reads binding, so
 * createChildView must have run first.
 */
package veldenia.ambi.pages;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.core.DelegatingHolder;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public abstract class TabbedPagerFragment extends BaseScreenFragment {
	public DelegatingHolder binding;

	public abstract BaseScreenFragment createPage(int i);

	@Override
	public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View view = inflater.inflate(2131493121, container, false);
		// missingId tracks the view being checked, so the exception names the first required view
		// that is absent.
		int missingId = 2131297691;
		TabLayout tabLayout = (TabLayout) app.check.ViewFinder.findView(view, 2131297691);
		if (tabLayout != null) {
			missingId = 2131297692;
			ViewPager2 viewPager = (ViewPager2) app.check.ViewFinder.findView(view, 2131297692);
			if (viewPager != null) {
				ConstraintLayout constraintLayout = (ConstraintLayout) view;
				// primary holds the TabLayout and secondary the ViewPager2, as the casts in
				// onViewCreated expect.
				this.binding = new DelegatingHolder(constraintLayout, tabLayout, viewPager, 11);
				return constraintLayout;
			}
		}
		String str = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
		throw new NullPointerException(str);
	}

	public abstract String getPageTitle(Context context, int i);

	public abstract int getPageCount();

	public abstract int getStartPage();

	@Override
	public final void onViewCreated(View view, Bundle bundle) {
		PageAdapter pageAdapter = new PageAdapter(this, new PayloadHolder(14, this), 0);
		((ViewPager2) this.binding.secondary).setAdapter(pageAdapter);
		((ViewPager2) this.binding.secondary).setOffscreenPageLimit(1);
		DelegatingHolder binding = this.binding;
		TabLayout tabLayout = (TabLayout) binding.primary;
		CallbackAdapter2 tabConfigurator = new CallbackAdapter2(1, this);
		ViewPager2 viewPager = (ViewPager2) binding.secondary;
		// Links the tabs with the pager. attach() refuses a second attach and a pager without an
		// adapter.
		TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, tabConfigurator);
		mediator.attach();
		// getTabAt returns null for an index outside the tab range, so a start page of 5 with 3
		// pages leaves the default selection.
		TabLayout.Tab startTab = ((TabLayout) this.binding.primary).getTabAt(getStartPage());
		if (startTab != null) {
			((TabLayout) this.binding.primary).selectTab(startTab, true);
			((ViewPager2) this.binding.secondary).setCurrentItem(startTab.getPosition(), false);
		}
	}
}
