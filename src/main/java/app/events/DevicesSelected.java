package app.events;

import java.util.List;

import app.device.sync.DeviceGroup;

/**
 * Progress of a run: the devices read so far, before the next one is queried.
 */
public final class DevicesSelected extends DeviceGroup {
    public DevicesSelected(String label, List items) {
        super(label, items);
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
