/*
 * NotificationStyle control item with a caller-chosen type and an unset pattern.
 */
package app.tagdata;

import app.notification.style.NotificationStyle;

public final class TagEntry extends NotificationStyle implements ControlItem {
    public String pattern;

    public TagEntry(int type) {
        super(type);
    }
}
