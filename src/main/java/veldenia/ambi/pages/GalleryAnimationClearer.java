package veldenia.ambi.pages;

import android.view.View;
import android.widget.ImageView;

import java.util.WeakHashMap;

public final class GalleryAnimationClearer extends x0.y_2 {
	public final GalleryPage page;

	public GalleryAnimationClearer(GalleryPage page) {
		this.page = page;
		this.a = -1;
	}

    @Override
    public final void a(x0.k0_2 viewHolder) {
		View itemView = viewHolder.a;
		// A Float kept under this tag is applied back to the view before the tag is cleared.
		// Translations are then zeroed, so a reused holder starts from rest.
		Object tag = itemView.getTag(2131296869);
		if (tag instanceof Float) {
			float fFloatValue = ((Float) tag).floatValue();
			WeakHashMap weakHashMap = P.S_2.a;
			P.F_2.s(itemView, fFloatValue);
		}
		itemView.setTag(2131296869, null);
		itemView.setTranslationX(0.0f);
		itemView.setTranslationY(0.0f);
		int i = GalleryPage.INITIAL_INDEX;
		// Clear the color filter and overlay left on the item's image
		View imageView = (ImageView) viewHolder.a.findViewById(2131297327);
		if (imageView != null) {
			imageView.getBackground().setColorFilter(null);
			imageView.getOverlay().clear();
		}
	}
}
