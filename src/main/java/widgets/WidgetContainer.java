package widgets;

import java.util.ArrayList;

/**
 * A widget that holds children; layout() sizes it to hold every child at its current size.
 */
public class WidgetContainer extends Widget {
    public final ArrayList<Widget> children = new ArrayList<>();

    public void add(Widget child) {
        this.children.add(child);
    }

    public void layout() {
        int w = 0;
        int h = 0;
        for (Widget child : this.children) {
            w = Math.max(w, child.getWidth());
            h = Math.max(h, child.getHeight());
        }
        setWidth(Math.max(getWidth(), w));
        setHeight(Math.max(getHeight(), h));
    }
}
