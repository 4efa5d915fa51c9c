package app.events;

import java.util.List;

import app.device.sync.DeviceGroup;

/**
 * The device list of a run changed (a run started, or the bus reported an event).
 */
public final class DevicesChanged extends DeviceGroup {
    public DevicesChanged(String label, List items) {
        super(label, items);
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
