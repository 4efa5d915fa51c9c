package app.ui.listeners2;



import app.model.Scene;
/**
 * Handler for user actions done on items.
 */
public interface SceneItemActionHandler
{
	/**
	 * Receives the item the listener was built with when its view is clicked.
	 */
	void handleItem(Scene item);
}
