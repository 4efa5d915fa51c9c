/*
 * Stateless list entry where any two instances compare equal, since the float test is always true.
 */
package veldenia.ambi.ui.main.gateway.items;

import java.util.Objects;

import app.check.ListItem;

public class NearbyGatewayItem extends ListItem {

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof NearbyGatewayItem) {
            return Math.abs(0.0f) < 0.1f;
        }
        return false;

    }

    @Override
    public final int hashCode() {
        // Objects.hash of a single null is always 31, a constant hash matching the always-equal
        // rule.
        return Objects.hash(new Object[]{null});
    }
}
