/*
 * Adapts GestureCallbacks to SceneItemCallbacks for one scene item. Each gesture is forwarded to
 * the stored listener with the stored scene, except long press, which passes only the view.
 * canDismiss reports keepOpen. Every switch has only a default branch, so modes 0 and 1 behave the
 * same.
 */
package app.ui.listeners2;


import app.model.Scene;
import android.view.MotionEvent;
import android.view.View;

import app.ui.listeners.GestureCallbacks;

/**
 * Forwards gestures on a scene item to {@link SceneItemCallbacks}.
 */
public final class SceneItemViewListener implements GestureCallbacks
{
	public final int mode;

	public final Scene item;
	public final SceneItemCallbacks listener;
	public final boolean keepOpen;

	public SceneItemViewListener(SceneItemCallbacks listener, Scene item, boolean keepOpen, int mode)
	{
		this.mode = mode;
		this.listener = listener;
		this.item = item;
		this.keepOpen = keepOpen;
	}

	@Override
	public void onLongPress(View view)
	{
		switch (mode)
		{
			default:
				listener.onViewClick(view);
		}
	}

	@Override
	public boolean onScroll(View view, MotionEvent event)
	{
		switch (mode)
		{
			default:
				return listener.onItemTouch(view, event, item);
		}
	}

	@Override
	public boolean onSingleTapConfirmed(View view)
	{
		switch (mode)
		{
			default:
				listener.onItemLongPress(item);
				return true;
		}
	}

	@Override
	public boolean onDoubleTap(View view)
	{
		switch (mode)
		{
			default:
				listener.onItemSelected(item);
				return true;
		}
	}

	@Override
	public boolean canDismiss()
	{
		switch (mode)
		{
			default:
				return keepOpen;
		}
	}
}
