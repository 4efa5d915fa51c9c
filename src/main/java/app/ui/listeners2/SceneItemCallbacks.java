/*
 * Scene gesture callbacks. Implementers must supply selection and long press, while touch defaults
 * to unconsumed (false) and view clicks to nothing.
 */
package app.ui.listeners2;


import app.model.Scene;
import android.view.MotionEvent;
import android.view.View;


/**
 * Callbacks for gestures on a scene item.
 */
public interface SceneItemCallbacks
{
	void onItemSelected(Scene item);
	void onItemLongPress(Scene item);

	default boolean onItemTouch(View view, MotionEvent event, Scene item)
	{
		return false;
	}
	default void onViewClick(View view)
	{
	}
}
