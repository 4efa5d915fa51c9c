/*
 * Immutable row model for one network history entry, holding the network id, entry type, texts, a
 * timestamp and an optional click binder that NetworkHistoryRenderer reads when it binds a row.
 * Equality compares every field except action, and the hash uses networkId alone.
 */
package veldenia.ambi.ui.main.network.items;

import history.HistoryType;

import app.recyclerview.ViewBinder;

import java.util.Objects;

import app.check.ListItem;

public class NetworkHistoryItem extends ListItem {
    public final String title;
    public final int networkId;
    public final HistoryType type;
    public final String subtitle;
    public final String backupName;
    public final long timestamp;
    /**
     * May be null, and then the renderer installs no click listener on the row.
     */
    public final ViewBinder action;

    public NetworkHistoryItem(int networkId, HistoryType type, String title, String subtitle, String backupName, long timestamp, ViewBinder action) {
        this.networkId = networkId;
        this.title = title;
        this.type = type;
        this.subtitle = subtitle;
        this.backupName = backupName;
        this.action = action;
        this.timestamp = timestamp;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof NetworkHistoryItem) {
            // Two entries for the same network with equal texts, type and timestamp count as equal
            // even when they carry different action binders.
            return Objects.equals(networkId, ((NetworkHistoryItem) other).networkId)
                    && Objects.equals(timestamp, ((NetworkHistoryItem) other).timestamp)
                    && Objects.equals(title, ((NetworkHistoryItem) other).title)
                    && Objects.equals(type, ((NetworkHistoryItem) other).type)
                    && Objects.equals(subtitle, ((NetworkHistoryItem) other).subtitle)
                    && Objects.equals(backupName, ((NetworkHistoryItem) other).backupName);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Hashing networkId alone stays consistent with equals, because equal items always share
        // networkId. All entries of one network land in the same bucket.
        return Objects.hash(networkId);
    }
}
