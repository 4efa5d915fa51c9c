package app.ui.listeners2;


import app.model.Scene;
import android.view.View;


/**
 * Forwards clicks to a {@link SceneItemActionHandler}.
 */
public final class ItemClickListener implements View.OnClickListener
{
	public final int mode;

	public final Scene item;
	public final SceneItemActionHandler handler;

	public ItemClickListener(SceneItemActionHandler handler, Scene item, int mode)
	{
		this.mode = mode;
		this.handler = handler;
		this.item = item;
	}

	@Override
	public void onClick(View view)
	{
		// In every mode the click goes to the handler, along with the item fixed at construction.
		switch (mode)
		{
			default:
				handler.handleItem(item);
		}
	}
}
