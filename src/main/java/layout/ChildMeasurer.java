package layout;

import measure.MeasureResult;
import widgets.Widget;

/** Measures one widget into result, as its layout's measure pass asks. */
public interface ChildMeasurer {
    void measure(Widget widget, MeasureResult result);
}
