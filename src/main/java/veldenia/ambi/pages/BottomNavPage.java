/*
 * Hosts a bottom-navigation screen whose tabs depend on whether a group is set. onCreate builds
 * one page per menu ID ahead of time. createChildView fills the menu with the IDs that apply.
 * onPrepareStart makes this page the selection listener and selects the saved or default item, and
 * createFragment then looks up the chosen page and hands it the current network and group. The
 * menu IDs 6001, 6010, 6011, 6020 and 6021 link these steps, so a new tab needs both an entry in
 * pagesById and a menu item.
 */
package veldenia.ambi.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import app.log.DeviceLog;
import app.actions.MappingFunction;
import app.model.Fixture;
import pagedata.BottomNavBinding;
import app.check.ViewFinder;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class BottomNavPage extends AbstractCasaPage {
    public BottomNavBinding binding;
    public Map<Integer, BaseScreenFragment> pagesById;

    /**
     * With a group set the page opens on 6001, otherwise on 6010; each matches the first item
     * createChildView adds in that case.
     */
    public final int getDefaultMenuId() {
        return this.group != null ? 6001 : 6010;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Casa) requireActivity()).ui.switchNetwork(this.network, false);
        ((Casa) requireActivity()).ui.setCurrentScene(this.group);
        Domain model = ((Casa) requireActivity()).domain;
        // Every fixture loses its icon, both those in fixtureCache and those in the fixtures list,
        // since the two collections are walked separately.
        Iterator it = model.fixtureCache.values().iterator();
        while (it.hasNext()) {
            Fixture fixture = (Fixture) it.next();
            fixture.icon = null;
        }
        Iterator it2 = model.fixtures.iterator();
        while (it2.hasNext()) {
            Fixture fixture2 = (Fixture) it2.next();
            fixture2.icon = null;
        }
        // All five pages are created once here and kept; 6001 and 6010 get separate
        // CellListFragment instances, and createChildView adds only one of those two IDs to the
        // menu, depending on group.
        AbstractMap.SimpleEntry<Integer, BaseScreenFragment>[] simpleEntryArr = new AbstractMap.SimpleEntry[5];
        Integer valueOf = Integer.valueOf(6001);
        simpleEntryArr[0] = new AbstractMap.SimpleEntry<>(valueOf, openPage(CellListFragment.class, false));
        simpleEntryArr[1] = new AbstractMap.SimpleEntry<>(Integer.valueOf(6010), openPage(CellListFragment.class, false));
        simpleEntryArr[2] = new AbstractMap.SimpleEntry<>(Integer.valueOf(6011), openPage(GalleryPage.class, false));
        simpleEntryArr[3] = new AbstractMap.SimpleEntry<>(Integer.valueOf(6020), openPage(SceneGridPage.class, false));
        simpleEntryArr[4] = new AbstractMap.SimpleEntry<>(Integer.valueOf(6021), openPage(MorePage.class, true));
        // Collectors.toMap uses MappingFunction(18) as the key mapper and MappingFunction(19) as
        // the value mapper; it throws on a duplicate key, so the five IDs must stay distinct.
        this.pagesById = (Map) Stream.of(simpleEntryArr).collect(Collectors.toMap(new MappingFunction(18), new MappingFunction(19)));
    }

    @Override
    public final BaseScreenFragment createFragment(int menuItemId) {
        // The same stored instance is configured again on each selection; an ID missing from
        // pagesById gives null, which matches no instanceof branch and is returned as is.
        BaseScreenFragment uiFragment = this.pagesById.get(Integer.valueOf(menuItemId));
        if (uiFragment instanceof CellListFragment) {
            BaseUnitPage cells = (CellListFragment) uiFragment;
            cells.setup(this.network, this.group, 1, Collections.emptyList(), null, null);
        } else if (uiFragment instanceof GalleryPage) {
            GalleryPage gallery = (GalleryPage) uiFragment;
            gallery.scene = this.network;
        } else if (uiFragment instanceof SceneGridPage) {
            SceneGridPage scenes = (SceneGridPage) uiFragment;
            scenes.scene = this.network;
            scenes.user = this.group;
        } else if (uiFragment instanceof MorePage) {
            MorePage more = (MorePage) uiFragment;
            more.user = this.group;
            more.fixture = this.network;
            // MorePage's domain comes from the group when set, else from the network, else stays
            // null when neither is set.
            more.domain = this.group != null ? this.group.domain : this.network != null ? this.network.domain : null;
        }
        return uiFragment;
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DeviceLog.debug(this + "onCreateView " + savedInstanceState);
        View rootView = inflater.inflate(2131492901, container, false);
        FrameLayout lastButtons = (FrameLayout) ViewFinder.find(rootView, 2131296310);
        FrameLayout toolbar = (FrameLayout) ViewFinder.find(rootView, 2131296310);
        ViewFinder.find(rootView, 2131296485);
        FrameLayout lastButtons2 = (FrameLayout) ViewFinder.find(rootView, 2131296486);
        final FrameLayout navHost = (FrameLayout) ViewFinder.find(rootView, 2131297036);
        // Only the nav host and the bottom navigation are checked; if either is missing, inflation
        // stops with a NullPointerException that names the resource.
        if (navHost == null) {
            String resourceName = rootView.getResources().getResourceName(2131297036);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        final LinearLayout lastButtons3 = (LinearLayout) ViewFinder.find(rootView, 2131297037);
        final BottomNavigationView bottomNavigationView = (BottomNavigationView) ViewFinder.find(rootView, 2131297151);
        if (bottomNavigationView == null) {
            String resourceName2 = rootView.getResources().getResourceName(2131297151);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName2));
        }
        final LinearLayout lastButtons4 = (LinearLayout) ViewFinder.find(rootView, 2131297621);
        // binding holds the root and the navigation view; onPrepareStart returns early until it is
        // set here.
        this.binding = new BottomNavBinding((ConstraintLayout) rootView, bottomNavigationView);
        Menu menu = bottomNavigationView.getMenu();
        // Clearing first leaves only the items added below, whatever the inflated menu held.
        menu.clear();
        // With a group the menu gets 6001; without one it gets 6010 and 6011; 6020 and 6021 are
        // added in both cases. Each ID needs a page in pagesById, or createFragment returns null
        // for it.
        if (this.group != null) {
            addMenuItem(menu, 6001, ((Casa) requireActivity()).ui.remapIcon(2131231060), 2131822297);
        } else {
            addMenuItem(menu, 6010, ((Casa) requireActivity()).ui.remapIcon(2131231048), 2131822295);
            addMenuItem(menu, 6011, ((Casa) requireActivity()).ui.remapIcon(2131231036), 2131822298);
        }
        addMenuItem(menu, 6020, ((Casa) requireActivity()).ui.remapIcon(2131231092), 2131822299);
        addMenuItem(menu, 6021, ((Casa) requireActivity()).ui.remapIcon(2131231058), 2131822296);
        return this.binding.root;
    }

    @Override
    public final void onPrepareStart() {
        Casa casa = (Casa) requireActivity();
        // restarting is read and reset together, so only the first start after a restart keeps
        // help disabled.
        boolean isRestarted = casa.restarting;
        casa.restarting = false;
        DeviceLog.info("isRestarted " + isRestarted);
        if (!isRestarted) {
            ((Casa) requireActivity()).domain.helpDisabled = false;
        }
        if (this.binding == null) {
            return;
        }
        // The listener is set before the selection so the item chosen here also reaches this
        // page's handler; a selectedId of -1 means none was saved, and tabIndex is used instead.
        this.binding.bottomNavigation.setOnItemSelectedListener(this);
        this.binding.bottomNavigation.setSelectedItemId(this.selectedId == -1 ? tabIndex : this.selectedId);
    }
}
