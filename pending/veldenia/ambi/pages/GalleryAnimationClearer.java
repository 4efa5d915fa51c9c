package veldenia.ambi.pages;

import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import gestures.GallerySnapCallback;

public final class GalleryAnimationClearer extends GallerySnapCallback {
	public final GalleryPage page;

	public GalleryAnimationClearer(GalleryPage page) {
		this.page = page;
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
		int i = GalleryPage.INITIAL_INDEX;
		// Clear the color filter and overlay left on the item's image
		View imageView = (ImageView) viewHolder.itemView.findViewById(2131297327);
		if (imageView != null) {
			imageView.getBackground().setColorFilter(null);
			imageView.getOverlay().clear();
		}
	}
}
