package app.events;

import java.util.List;

import app.device.sync.DeviceGroup;

/**
 * The device list a listener session is working on.
 */
public final class DeviceListUpdate extends DeviceGroup {
    public DeviceListUpdate(String label, List items) {
        super(label, items);
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
