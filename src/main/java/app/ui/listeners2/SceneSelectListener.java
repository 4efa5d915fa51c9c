/*
 * Handles a confirmed single tap on an icon-picker entry; SceneItemFactory passes the entry's icon
 * number as sceneId. It runs UiUtils.prepareAction on the edit page and writes that number into
 * the edited scene's icon. The only switch branch is the default, so mode has no effect.
 */
package app.ui.listeners2;


import app.model.Scene;
import android.view.View;

import veldenia.ambi.pages.PhotoPickerCallback;
import veldenia.ambi.pages.SceneEditPage;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import app.ui.listeners.GestureCallbacks;

/**
 * Selection callbacks
 */
public final class SceneSelectListener implements GestureCallbacks
{
	public final int mode;

	public final PhotoPickerCallback page;
	public final int sceneId;

	public SceneSelectListener(PhotoPickerCallback page, int sceneId, int mode)
	{
		this.mode = mode;
		this.page = page;
		this.sceneId = sceneId;
	}

	@Override
	public boolean onSingleTapConfirmed(View view)
	{
		final PhotoPickerCallback page = this.page;
		switch (mode)
		{
			default:
				SceneEditPage editPage = page.owner;
				UiUtils.prepareAction(editPage.getContentView(), (Casa) editPage.requireActivity(), editPage.parentScreen);
				Scene scene = (Scene) editPage.sceneHolder.primary;
				// The write is skipped when the icon is already set, but the adapter is refreshed
				// either way.
				if (sceneId != scene.icon)
				{
					scene.icon = sceneId;
				}
				editPage.refreshAdapter();
				return true;
		}
	}
}
