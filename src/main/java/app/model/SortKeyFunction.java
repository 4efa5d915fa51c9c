package app.model;

import java.util.function.Function;

/**
 * Sort keys of stored states; kind 9 (and any other) orders DeviceState records by the time they
 * were last updated.
 */
public final class SortKeyFunction implements Function {
    public final int kind;

    public SortKeyFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object o) {
        switch (this.kind) {
            case 9:
            default:
                return Long.valueOf(((DeviceState) o).updatedAt);
        }
    }
}
