package app.model;

import java.util.function.Function;

import app.device.DeviceRecord;

/**
 * Sort keys of the records a node discovery lists; kind 9 groups them by their state against the
 * network (new ones first, in DeviceState order).
 */
public final class DeviceActionListener implements Function {
    public final int kind;

    public DeviceActionListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object item) {
        switch (this.kind) {
            case 9:
                return ((DeviceRecord) item).state;
            default:
                throw new IllegalStateException("no sort key of kind " + this.kind);
        }
    }
}
