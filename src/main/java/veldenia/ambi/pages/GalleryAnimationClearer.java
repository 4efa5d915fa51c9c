package veldenia.ambi.pages;

import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Photo;
import veldenia.ambi.util.UiUtils;

import java.util.List;

import gestures.GallerySnapCallback;

public final class GalleryAnimationClearer extends GallerySnapCallback {
	public final GalleryPage page;

	public GalleryAnimationClearer(GalleryPage page) {
		this.page = page;
	}

	/**
	 * In edit mode a photo can be dragged to another place in the grid; photos are never swiped
	 * away, and nothing moves outside edit mode or when the gallery has no photos.
	 */
	@Override
	public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		if (!this.page.editMode || this.page.scene == null || this.page.scene.getPhotos().isEmpty()) {
			return 0;
		}
		int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
		return makeMovementFlags(drag, 0);
	}

	/**
	 * The list shows the photos in index order, so moving a row moves the photo in that order and
	 * every photo takes its new position as index; the gallery is then rebuilt from the model.
	 */
	@Override
	public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		List photos = this.page.scene.getSortedPhotos();
		int from = viewHolder.getBindingAdapterPosition();
		int to = target.getBindingAdapterPosition();
		if (from < 0 || to < 0 || from >= photos.size() || to >= photos.size()) {
			return false;
		}
		UiUtils.moveItem(photos, from, to);
		for (int i = 0; i < photos.size(); i++) {
			((Photo) photos.get(i)).setIndex(i, true);
		}
		this.page.notifyUpdate();
		return true;
	}

	/** Never called: getMovementFlags gives no swipe directions. */
	@Override
	public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
	}

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		View itemView = viewHolder.itemView;
		// A Float kept under this tag is applied back to the view before the tag is cleared.
		// Translations are then zeroed, so a reused holder starts from rest.
		Object tag = itemView.getTag(2131296869);
		if (tag instanceof Float) {
			float fFloatValue = ((Float) tag).floatValue();
			ViewCompat.setElevation(itemView, fFloatValue);
		}
		itemView.setTag(2131296869, null);
		itemView.setTranslationX(0.0f);
		itemView.setTranslationY(0.0f);
		// Clear the color filter and overlay left on the item's image
		View imageView = (ImageView) viewHolder.itemView.findViewById(2131297327);
		if (imageView != null) {
			imageView.getBackground().setColorFilter(null);
			imageView.getOverlay().clear();
		}
	}
}
