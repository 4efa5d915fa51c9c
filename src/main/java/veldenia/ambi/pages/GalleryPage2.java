/*
 * Gallery page whose DelegatingHolder's primary object is used as a Scene. Units that already
 * belong to that scene are skipped, and a selection check attaches or detaches a unit on the
 * holder depending on that membership. The toolbar gets select-all, deselect and a third text
 * action through UnitSelectionClickListener. Tapping a photo opens BigPhotoPage bound to the same
 * holder. The trailing "next" text moves the bottom navigation, and "close" refreshes the gallery.
 */
package veldenia.ambi.pages;


import app.model.Scene;
import android.graphics.LightingColorFilter;
import android.view.View;

import app.model.Photo;
import app.model.RegularScene;
import app.model.Unit;
import app.core.DelegatingHolder;

import veldenia.ambi.R;
import veldenia.ambi.core.view.ToolbarView;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.Objects;

public class GalleryPage2 extends PhotoGalleryPage implements Refreshable {
    /**
     * Must be set before any callback here runs. Its primary object is cast to Scene on each use,
     * so it has to hold a Scene.
     */
    public DelegatingHolder gallery;
    public static final int PAGE_INDEX = 0;

    @Override
    public void refresh2() {
        // Each row pairs an icon or text resource with its description. The first two icon ids are
        // the same as the toolbar buttons in setupToolbarButtons, so the two places should change
        // together.
        GridHelpDialog dialogFragment = GridHelpDialog.create((Casa) requireActivity(), this.parentScreen);
        dialogFragment.addTextRow(2131820643, 2131821362);
        LightingColorFilter filter = UiUtils.iconFilter;
        dialogFragment.addIconRow(2131231055, 2131821372, filter);
        dialogFragment.addIconRow(2131231073, 2131821375, filter);
        dialogFragment.addIconRow(2131231117, 2131821222, filter);
        dialogFragment.addIconRow(2131231065, 2131821221, filter);
        dialogFragment.addIconRow(2131231044, 2131821220, filter);
        dialogFragment.show(((Casa) requireActivity()).getSupportFragmentManager(), "GalleryPageHelp");
    }


    @Override
    public boolean shouldSkipUnit(Unit unit) {
        // True when the unit is already a member of the gallery's scene; the cast throws if
        // primary is not a Scene.
        Scene scene = (Scene) this.gallery.primary;
        return scene.hasMember(unit);
    }

    @Override
    public boolean isUnitSelectable(Unit unit) {
        // Non-member units are registered as listeners on the holder and members are detached. The
        // result is true either way, so every unit counts as selectable.
        if (!this.shouldSkipUnit(unit)) {
            this.gallery.addListener(unit);
        } else {
            this.gallery.removeChildIfAttached(unit);
        }

        return true;
    }

    @Override
    public void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar toolbar = this.obtainToolbarController();
        if (toolbar != null) {
            // The title is the gallery's description with a count for scene.
            String name = this.gallery.describeWithCount(this.scene);
            toolbar.setTitle(name);
            String title = UiUtils.getString((Casa) requireActivity(), 2131820644);
            // The trailing text carries the tag "next", which onClick matches to switch the bottom
            // navigation item.
            toolbar.showTrailingText(title, "next", null, this, Boolean.TRUE);
        }


        ToolbarView tb = this.findToolbarView();
        if (tb != null) {
            tb.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated setup calls from stacking duplicate buttons.
            tb.clearButtons();
            // UnitSelectionClickListener kinds 0, 1 and 2 tell the three toolbar actions apart.
            tb.addIconButton(UiUtils.loadIcon(2131231055, (Casa) requireActivity()), new UnitSelectionClickListener(this, 0), UiUtils.getString((Casa) requireActivity(), R.string.art_select_all));
            tb.addIconButton(UiUtils.loadIcon(2131231073, (Casa) requireActivity()), new UnitSelectionClickListener(this, 1), UiUtils.getString((Casa) requireActivity(), R.string.deselect));
            String delTxt = UiUtils.getString((Casa) requireActivity(), 2131820672);
            tb.addTextButton(new UnitSelectionClickListener(this, 2), delTxt);
        }
    }

    @Override
    public void onRegularSceneChanged(RegularScene scene) {
        Scene myScene = (Scene) this.gallery.primary;
        // Objects.equals accepts a null argument, and only a change to this gallery's own scene
        // triggers an update.
        if (Objects.equals(myScene, scene)) {
            this.notifyUpdate();
        }
    }

    @Override
    public void onUnitRemoved(Unit unit) {
        Scene myScene = (Scene) this.gallery.primary;
        // Membership is removed only when present, but the update is notified in both cases.
        if (myScene.hasMember(unit)) {
            myScene.removeMember(unit);
        }

        this.notifyUpdate();
    }

    @Override
    public void onPhotoItemClick(View photoView, Photo item) {
        String pageName = BigPhotoPage.class.getName();
        BigPhotoPage page = (BigPhotoPage) BaseScreenFragment.initFragment((Casa) requireActivity(), pageName, this, null, null, false);
        DelegatingHolder model = this.gallery;
        // The new page gets the tapped photo, that photo's network and the shared holder, and is
        // then shown from the tapped view.
        page.project = item;
        page.selectedItem = item.network;
        page.model = model;
        this.showPhotoFragment(photoView, page, pageName);
    }

    @Override
    public void onClick(View view) {
        View parent;
        if (view.getTag() == "close") {
            this.refreshGallery();
        } else if (view.getTag() == "next") {
            View root = this.getView();
            NavigationBarView navigation = null;
            // Climbs two parents above this page's root to reach the view holding the bottom
            // navigation; a detached root leaves navigation null and the click does nothing.
            if (root != null && root.getParent() != null) {
                parent = (View) root.getParent().getParent();
            } else {
                parent = null;
            }

            if (parent != null) {
                navigation = (BottomNavigationView) parent.findViewById(2131297151);
            }

            if (navigation != null) {
                navigation.setSelectedItemId(6022);
            }
        }
    }

}
