/*
 * Hosts the pages of one scene behind a bottom navigation bar: unit selection (6010), gallery
 * (6011) and editing (6022). The three pages are created once in onCreate and kept in
 * fragmentsByTab. createFragment hands out the page for a tab after giving it the shared
 * presenter, network and group. The gallery tab exists only when there is no group, and the bar is
 * shown only for regular scenes. Between onCreate and onDestroy the presenter listens to the
 * scene's domain.
 */
package veldenia.ambi.pages;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;



import model.Network2;
import app.model.SiteGroup;
import app.model.Scene;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import bindings.SceneTabsBinding;
import veldenia.ambi.core.view.ToolbarView;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.actions.MappingFunction;
import app.log.DeviceLog;
import app.model.SceneType;
import app.core.DelegatingHolder;
import app.check.ViewFinder;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SceneTabsPage extends AbstractCasaPage
{
	/**
	 * Must be set before onCreate, which reads its primary Scene to register the listener.
	 */
	public DelegatingHolder presenter;
	public SceneTabsBinding binding;
	/**
	 * Maps tab ids to page instances; built once, so selecting a tab again reuses the same page.
	 */
	public Map fragmentsByTab;

	/**
	 * A regular scene opens on unit selection (6010) and any other type opens on editing (6022).
	 * Because the bar is hidden for other types, 6022 is the only tab they reach.
	 */
	public final int getDefaultTab()
	{
		int tabId;
		if (((Scene) this.presenter.primary).getSceneType() == SceneType.SceneTypeRegular)
		{
			tabId = 6010;
		} else
		{
			tabId = 6022;
		}

		return tabId;
	}

	@Override
	public final void onPrepareStart()
	{
		if (null == getView())
		{
			return;
		}

		this.binding.bottomNavigation.setOnItemSelectedListener(this);
		NavigationBarView navigationView = this.binding.bottomNavigation;
		// selectedId is -1 when no tab has been selected; tabIndex is then used.
		int selected = this.selectedId;
		if (selected != -1)
		{
			navigationView.setSelectedItemId(selected);
		} else
		{
			navigationView.setSelectedItemId(tabIndex);
		}

		this.binding.bottomNavigation.setVisibility(((Scene) this.presenter.primary).getSceneType() == SceneType.SceneTypeRegular ? View.VISIBLE : View.GONE);
	}

	@Override
	public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
	{
		DeviceLog.debug(this + "onCreateView " + savedInstance);
		View view = inflater.inflate(2131493085, container, false);
		// superIndex follows each lookup in turn, so the exception names the first required view
		// that is missing.
		int superIndex = 2131297036;
		FrameLayout frame = (FrameLayout) ViewFinder.findView(view, 2131297036);
		if (frame != null)
		{
			superIndex = 2131297151;
			BottomNavigationView navigationView = (BottomNavigationView) ViewFinder.findView(view, 2131297151);
			if (navigationView != null)
			{
				superIndex = 2131297741;
				ToolbarView toolbar = (ToolbarView) ViewFinder.findView(view, 2131297741);
				if (toolbar != null)
				{
					this.binding = new SceneTabsBinding((ConstraintLayout) view, navigationView);
					Menu menu = navigationView.getMenu();
					// The menu is cleared before items are added, so a recreated view does not get
					// duplicate tabs.
					menu.clear();
					Casa activity = (Casa) this.requireActivity();
					this.addMenuItem(menu, 6010, activity.ui.remapIcon(2131231048), 2131822295);
					// The gallery tab is added only when the page has no site group.
					if (this.group == null)
					{
						activity = (Casa) this.requireActivity();
						this.addMenuItem(menu, 6011, activity.ui.remapIcon(2131231036), 2131822298);
					}

					activity = (Casa) this.requireActivity();
					this.addMenuItem(menu, 6022, activity.ui.remapIcon(2131231092), 2131822300);
					return this.binding.root;
				}
			}
		}

		String resourceName = view.getResources().getResourceName(superIndex);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	/**
	 * Returns null for a tab id that is not in the map. For example, tab 6011 returns the
	 * GalleryPage2, with its scene set to the network and its gallery set to the presenter.
	 */
	@Override
	public final BaseScreenFragment createFragment(int tabId)
	{
		BaseScreenFragment fragment = (BaseScreenFragment) this.fragmentsByTab.get(tabId);
		if (fragment instanceof SceneUnitSelectionPage)
		{
			SceneUnitSelectionPage selectionPage = (SceneUnitSelectionPage) fragment;
			DelegatingHolder holder = this.presenter;
			Network2 network = this.network;
			SiteGroup site = this.group;
			selectionPage.setup(network, site, 4, Collections.emptyList(), null, null);
			selectionPage.selectionState = holder;
		} else if (fragment instanceof GalleryPage2)
		{
			GalleryPage2 galleryPage = (GalleryPage2) fragment;
			Network2 network = this.network;
			DelegatingHolder holder = this.presenter;
			galleryPage.scene = network;
			galleryPage.gallery = holder;
		} else if (fragment instanceof SceneEditPage)
		{
			SceneEditPage editPage = (SceneEditPage) fragment;
			DelegatingHolder holder = this.presenter;
			Network2 network = this.network;
			SiteGroup site = this.group;
			editPage.sceneHolder = holder;
			editPage.sceneGroup = network;
			editPage.sceneList = site;
		}

		return fragment;
	}

	@Override
	public final void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		// Collectors.toMap throws on duplicate keys, so each tab id may appear only once here.
		this.fragmentsByTab = (Map) Stream.of(new AbstractMap.SimpleEntry[]{new AbstractMap.SimpleEntry<>(6010, this.openPage(SceneUnitSelectionPage.class, false)), new AbstractMap.SimpleEntry<>(6011, this.openPage(GalleryPage2.class, false)), new AbstractMap.SimpleEntry<>(6022, this.openPage(SceneEditPage.class, false))}).collect(Collectors.toMap(new MappingFunction(18), new MappingFunction(19)));
		// While the scene's pages are open, the presenter follows its members' state.
		((Scene) this.presenter.primary).domain.addListener(this.presenter);
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		((Scene) this.presenter.primary).domain.removeListener(this.presenter);
	}

	@Override
	public final void onDestroyView()
	{
		super.onDestroyView();
		// Removes whatever page is in the tab container. Allowing state loss lets the removal go
		// through even after the activity has saved its state.
		FragmentManager fragmentManager = ((Casa) this.requireActivity()).getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentById(2131297036);
		if (fragment != null)
		{
			byte[] sharedBytes = UiUtils.sharedBytes;
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(fragment);
			transaction.commitAllowingStateLoss();
		}
	}
}
