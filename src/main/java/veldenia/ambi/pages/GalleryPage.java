/*
 * Photo gallery page for one scene (a Network2), with a view mode and an edit mode held in
 * editMode. The toolbar buttons, the help overlay, isReadOnly and whether tapping a unit toggles
 * it all depend on that flag. onViewCreated and the "done" button set it back to false, and this
 * class never sets it to true. The "edit" button only hands an ActionCallback2 to checkRole. Drag
 * reordering goes through the GalleryAnimationClearer from createSnapCallback, which reads
 * editMode and scene.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.View;

import app.bluetooth.gatt.ResultHandler;
import app.model.KeyRole;
import app.model.Photo;
import app.model.Unit;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

public class GalleryPage extends PhotoGalleryPage implements Refreshable {
	public static final int INITIAL_INDEX;

	public boolean editMode;

	@Override
	public final void setupToolbarButtons() {
		super.setupToolbarButtons();
		PageActionBar pageActionBar = obtainToolbarController();
		if (pageActionBar != null) {
			Network2 network2 = this.scene;
			// Without a scene the title falls back to a string resource.
			String title =
				network2 != null ? network2.name : UiUtils.getString((Casa) requireActivity(), 2131822298);
			// Any title that UiUtils.isNotEmpty rejects is replaced by the empty string before
			// setTitle.
			if (!UiUtils.isNotEmpty(title)) {
				title = "";
			}
			pageActionBar.setTitle(title);
			// In edit mode the toolbar shows "done" and an "add" icon, and the early return keeps
			// the "edit" button off.
			if (this.editMode) {
				String doneText = UiUtils.getString((Casa) requireActivity(), 2131820659);
				Boolean bool = Boolean.TRUE;
				pageActionBar.showTrailingText(doneText, "done", null, this, bool);
				pageActionBar.showLeadingText("", "add",
					UiUtils.getDrawable(((Casa) requireActivity()).getResources(), 2131230993),
				this, bool);
				return;
			}
			Network2 network22 = this.scene;
			// "edit" appears only for a scene where the user has RoleManager, and never when there
			// is no scene.
			if (network22 != null && network22.hasRole(KeyRole.RoleManager)) {
				pageActionBar.showTrailingText(UiUtils.getString((Casa) requireActivity(), 2131820662),
					"edit", null, this, Boolean.TRUE);
			}
		}
	}

	@Override
	public final boolean isReadOnly() {
		// The page reports read-only exactly while editMode is set.
		return this.editMode;
	}

	@Override
	public final boolean isUnitSelectable(Unit unit) {
		// Outside edit mode a tap toggles the unit and reports it as selectable; in edit mode
		// nothing is toggled.
		if (!this.editMode) {
			unit.toggle();
			return true;
		}
		return false;
	}

	@Override
	public final gestures.GallerySnapCallback createSnapCallback() {
		return new GalleryAnimationClearer(this);
	}

	@Override
	public final void onUnitRemoved(Unit unit) {
		// Only removals of units that belong to this scene trigger an update; null is ignored.
		if (unit != null && unit.context == this.scene) {
			notifyUpdate();
		}
	}

	@Override
	public final void onPhotoItemClick(View view, Photo photo) {
		String name = PhotoViewModel.class.getName();
		PhotoViewModel photoViewerPage = (PhotoViewModel) BaseScreenFragment.initFragment((Casa) requireActivity(), name, this, null, null, false);
		boolean z = this.editMode;
		// With no source view, "done" in the viewer leaves the page.
		boolean z2 = view == null;
        // The viewer gets the photo, the photo's network, the current editMode and whether no
        // source view was given.
        photoViewerPage.project = photo;
		photoViewerPage.selectedItem = photo.network;
		photoViewerPage.inEditMode = z;
		photoViewerPage.hasPendingChanges = z2;
		showPhotoFragment(view, photoViewerPage, name);
	}

	@Override
	public final void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		this.editMode = false;
	}

	@Override
	public final void onClick(View view) {
		// Tags are compared with ==, which matches because setupToolbarButtons sets these same
		// string literals as tags. "back" and "close" both pop the back stack.
		if (view.getTag() == "back") {
			((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
			return;
		}
		if (view.getTag() == "close") {
			((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
			return;
		}
		if (view.getTag() == "edit") {
			checkRole(new ActionCallback2(12, this));
			return;
		}
		if (view.getTag() == "done") {
			// "done" outside edit mode does nothing.
			if (this.editMode) {
				this.editMode = false;
				notifyUpdate();
				return;
			}
			return;
		}
		if (view.getTag() == "add") {
			// Adding a photo first goes through checkRole with a ResultHandler carrying code 4 and
			// the tapped view.
			checkRole(new ResultHandler(this, 4, view));
		}
	}

	@Override
	public final void refresh2() {
		// Builds a help overlay that lists the buttons of the current mode: a text row for the
		// mode's toolbar text, then three icon rows tinted with the shared icon filter.
		GridHelpDialog overlayDialogFragmentCreate =
			GridHelpDialog.create((Casa) requireActivity(), this.parentScreen);
		if (this.editMode) {
			overlayDialogFragmentCreate.addTextRow(2131820659, 2131821214);
			LightingColorFilter filter = UiUtils.iconFilter;
			overlayDialogFragmentCreate.addIconRow(2131230993, 2131821212, filter);
			overlayDialogFragmentCreate.addIconRow(2131231065, 2131821215, filter);
			overlayDialogFragmentCreate.addIconRow(2131231022, 2131821213, filter);
		} else {
			overlayDialogFragmentCreate.addTextRow(2131820662, 2131821211);
			LightingColorFilter filter = UiUtils.iconFilter;
			overlayDialogFragmentCreate.addIconRow(2131231036, 2131821217, filter);
			overlayDialogFragmentCreate.addIconRow(2131231117, 2131821219, filter);
			overlayDialogFragmentCreate.addIconRow(2131231017, 2131821210, filter);
		}
		// Shown under the tag "GalleryPageHelp" on the activity's fragment manager.
		overlayDialogFragmentCreate.show(((Casa) requireActivity()).getSupportFragmentManager(), "GalleryPageHelp");
	}

	static {
		INITIAL_INDEX = 0;
	}
}
