package app.events;

import java.util.ArrayList;
import java.util.List;

import app.device.sync.DeviceGroup;

/**
 * The device list a listener session is working on, as it was when the session handed it on: the
 * session goes on filtering its own list on its worker thread while the page shows this one.
 */
public final class DeviceListUpdate extends DeviceGroup {
    public DeviceListUpdate(String label, List items) {
        super(label, new ArrayList(items));
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
