package app.filter;

import java.util.function.Predicate;

import app.model.DeviceState;

/** Kind 1 (and any other) matches the DeviceState record with the given id. */
public final class RemovalFilter implements Predicate {
    public final int kind;
    public final long id;

    public RemovalFilter(int kind, long id) {
        this.kind = kind;
        this.id = id;
    }

    @Override
    public final boolean test(Object o) {
        switch (this.kind) {
            case 1:
            default:
                return ((DeviceState) o).id == this.id;
        }
    }
}
