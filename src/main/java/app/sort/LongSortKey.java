package app.sort;

import java.util.function.ToLongFunction;

import app.model.DeviceState;

/** Breaks ties between DeviceState records of the same time by their id. */
public final class LongSortKey implements ToLongFunction {
    @Override
    public final long applyAsLong(Object o) {
        return ((DeviceState) o).id;
    }
}
