/*
 * Abstract icon controller: subclasses set a drawable, refresh state, show or hide the icon, and
 * expose its View.
 */
package app.check;

import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class IconDelegate {

    public abstract void setIcon(Drawable iconDrawable);

    public abstract void updateState();

    public abstract void show();

    public abstract void hide();

    public abstract View getView();
}
