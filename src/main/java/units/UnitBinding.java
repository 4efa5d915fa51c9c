package units;

import android.view.View;

/**
 * The child views of one UnitView, looked up once when the view is built.
 */
public final class UnitBinding {
    public View root;
    public View image;
    public View label;
    public View count;
    public View banner;
    public View progress;
    public View indicator;
    public View delete;
    public View details;
    public View horizontalControl;
    public View verticalControl;
}
