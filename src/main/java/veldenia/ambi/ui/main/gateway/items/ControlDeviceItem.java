/*
 * Stateless list entry: any two instances are equal and all share the class's hash code, so a list
 * treats it as one fixed row.
 */
package veldenia.ambi.ui.main.gateway.items;

import app.check.ListItem;

public class ControlDeviceItem extends ListItem {

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ControlDeviceItem) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return ControlDeviceItem.class.hashCode();
    }

}
