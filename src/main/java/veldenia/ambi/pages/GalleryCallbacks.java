/*
 * Serves a MorePage both as an action handler and as a confirm callback. handle opens the Network2
 * stored as the clicked view's tag and ignores views with any other tag; onConfirm opens AboutPage
 * on the page only when the answer is true.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.view.View;

import app.cloud.network.ConfirmCallback;
import veldenia.ambi.ui.Casa;

public final class GalleryCallbacks implements ActionHandler, ConfirmCallback {
	public final MorePage page;

	public GalleryCallbacks(MorePage page) {
		this.page = page;
	}

	@Override
	public void handle(Casa casa, View view) {
		if (view.getTag() instanceof Network2) {
			casa.ui.openNetwork((Network2) view.getTag(), true);
		}
	}

	@Override
	public void onConfirm(boolean bool) {
		MorePage page = this.page;
		if (bool) {
			page.openPage(AboutPage.class, null);
		}
	}
}
