package common;

import android.view.View;

/** The views of a status indicator: its root, progress spinner, icon and label. */
public final class StatusIndicatorBinding {
    public final View root;
    public final View spinner;
    public final View icon;
    public final View label;

    public StatusIndicatorBinding(View root, View spinner, View icon, View label) {
        this.root = root;
        this.spinner = spinner;
        this.icon = icon;
        this.label = label;
    }
}
