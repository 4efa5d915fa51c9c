package holders;

import app.devices.items.DeviceItemFactory;

/** Keeps the DeviceItemFactory a component was built from. */
public final class DeviceItemFactoryHolder {
    public final DeviceItemFactory factory;

    public DeviceItemFactoryHolder(DeviceItemFactory factory) {
        this.factory = factory;
    }
}
