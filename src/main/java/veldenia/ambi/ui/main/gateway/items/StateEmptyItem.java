/*
 * Marks an empty state in a list and carries no data of its own. An equals call returns normally
 * only for the same instance or an object of another type.
 */
package veldenia.ambi.ui.main.gateway.items;

import app.check.ListItem;

public class StateEmptyItem extends ListItem
{
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof StateEmptyItem) {
            // throws a NullPointerException
            throw null;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // throws a NullPointerException
        throw null;
    }
}
