/*
 * NotificationStyle control item of type 4 whose pattern starts as "*".
 */
package app.tagdata;

import app.notification.style.NotificationStyle;

public final class TagRecord extends NotificationStyle implements ControlItem {
    public String pattern = "*";

    public TagRecord() {
        super(4);
    }
}
