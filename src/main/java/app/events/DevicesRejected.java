package app.events;

import java.util.List;

import app.device.sync.DeviceGroup;

/**
 * The devices of a run were turned down; confirmed as in DevicesConfirmed.
 */
public final class DevicesRejected extends DeviceGroup {
    public final boolean confirmed;

    public DevicesRejected(String label, List items, boolean confirmed) {
        super(label, items);
        this.confirmed = confirmed;
    }
}
