/*
 * Key extractor that reads each DeviceRecord's int address and widens it to long.
 */
package app.device.sync;

import app.device.DeviceRecord;

import java.util.function.ToLongFunction;

public final class DeviceIdMapper implements ToLongFunction {
    @Override
    public final long applyAsLong(Object item) {
        return ((DeviceRecord) item).address;
    }
}
