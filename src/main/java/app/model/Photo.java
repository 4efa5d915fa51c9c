/*
 * List item that pairs a network with placed controls; each Subscription in controls links a
 * target unit and on-screen bounds. Reads go through copyControls, which copies the list while
 * holding the list's own lock. Export and unit listing then loop over that copy, so writers that
 * lock the same list cannot change it mid-loop. The index comes from IndexedItem, and changing it
 * notifies the network.
 */
package app.model;

import model.Network2;

import android.graphics.RectF;

import veldenia.ambi.util.UiUtils;

import app.bluetooth.ListItem;
import app.log.DeviceLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Photo extends ListItem implements IndexedItem {
    /**
     * Holds Subscription objects; copyControls locks on this list itself.
     */
    public final ArrayList controls;
    public int index;
    public String label;
    public final Network2 network;

    public float scale;
    public RoomPhoto key;

    public Photo(Network2 network) {
        this.network = network;
        this.controls = new ArrayList<>();
        this.label = UiUtils.getString(network.domain.casa, 2131821085);
    }

    public final ArrayList copyControls() {
        ArrayList list = this.controls;
        synchronized (list) {
            list = new ArrayList<>(list);
        }
        return list;
    }

    /**
     * Emits one JSON object per control, in list order. unit is the target's deviceId, and x, y,
     * width and height come from bounds; either part is left out when its source is null. A
     * JSONException is logged and the partly filled object is still added, so each control gets an
     * entry.
     */
    public final JSONArray exportControls() {
        JSONArray array = new JSONArray();
        ArrayList copy = copyControls();
        for (int i = 0; i < copy.size(); i++) {
            Subscription control = (Subscription) copy.get(i);
            JSONObject jo = new JSONObject();
            try {
                Unit unit = control.target;
                if (unit != null) {
                    jo.put("unit", unit.deviceId);
                }
                RectF bounds = control.bounds;
                if (bounds != null) {
                    byte[] table = UiUtils.byteTable;
                    try {
                        jo.put("x", bounds.left);
                        jo.put("y", bounds.top);
                        jo.put("width", bounds.width());
                        jo.put("height", bounds.height());
                    } catch (JSONException ignored) {
                        throw ignored;
                    }
                }
            } catch (JSONException e) {
                DeviceLog.error("failed to export Control " + control, e);
            }
            array.put(jo);
        }
        return array;
    }

    /**
     * Returns the distinct target units in first-seen order and skips controls without a target.
     * Duplicates are found with contains, which uses equals.
     */
    public final List getUnits() {
        ArrayList result = new ArrayList();
        ArrayList copy = copyControls();
        for (int i = 0; i < copy.size(); i++) {
            Subscription subscription = (Subscription) copy.get(i);
            Unit unit = subscription.target;
            if (unit != null && !result.contains(unit)) {
                result.add(unit);
            }
        }
        return result;
    }

    @Override
    public final int getIndex() {
        return this.index;
    }

    @Override
    public final void setIndex(int index, boolean z) {
        // The boolean is ignored, and the network is notified only when the index actually
        // changes.
        if (index != this.index) {
            this.index = index;
            this.network.notifyChanged();
        }
    }

    @Override
    public final List getRelatedUnits() {
        return getUnits();
    }

    @Override
    public final int hashCode() {
        // Only the key's roomCode feeds the hash, so index, label and controls do not affect it.
        return Objects.hash(this.key.roomCode);
    }

    @Override
    public final String toString() {
        return "Photo: network=" + this.network + " pos=" + this.index;
    }
}
