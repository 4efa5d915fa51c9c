/*
 * Stream predicate over DeviceRecord items that keeps those whose state is the given DeviceState.
 * Both kind values compare the same way, so kind does not change the result.
 */
package app.device.sync;

import app.device.DeviceRecord;
import app.device.DeviceState;

import java.util.function.Predicate;

public final class DeviceStatusFilter implements Predicate {
    public final int kind;
    public final DeviceState devState;

    public DeviceStatusFilter(DeviceState state, int kind) {
        this.kind = kind;
        this.devState = state;
    }

    @Override
    public final boolean test(Object item) {
        int kind = this.kind;
        DeviceRecord record = (DeviceRecord) item;
        switch (kind) {
            case 0: {
                return record.state == this.devState;
            }
            default: {
                return record.state == this.devState;
            }
        }
    }
}
