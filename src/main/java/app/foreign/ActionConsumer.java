/*
 * A placeholder device attached to a unit that always reports itself as unsupported.
 */
package app.foreign;

import app.device.AbstractDevice;
import app.model.Unit;

public final class ActionConsumer extends AbstractDevice {

    public ActionConsumer(Unit owner) {

        super(owner);
    }

    @Override
    public boolean isSupported() {

        return false;
    }
}
