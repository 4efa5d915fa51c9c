/*
 * Common list-item view: name, title, kind, icon and note.
 */
package app.model;

import android.graphics.Bitmap;

public interface Displayable
{
	String name();
	String getTitle();
	int getKind();
	Bitmap getIcon();
	String getNote();
}
