package filters;

import java.util.function.Predicate;

import app.device.DeviceRecord;
import app.device.DeviceState;

/**
 * Tests of the records of a confirmed virtual node list: kinds 18 and 19 pick the removed
 * records, kinds 20 and 21 the new ones (one of each pair for the pass that applies them, the
 * other for taking them out of the list afterwards).
 */
public final class ItemPredicate implements Predicate {
    public final int kind;

    public ItemPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object item) {
        DeviceRecord record = (DeviceRecord) item;
        switch (this.kind) {
            case 18:
            case 19:
                return record.state == DeviceState.REMOVED;
            case 20:
            case 21:
                return record.state == DeviceState.NEW_DEVICE;
            // The finished scan's records (VirtualNodesPage's summary): 23 the known devices that
            // did not answer, 24 the new ones.
            case 23:
                return record.state == DeviceState.OFFLINE;
            case 24:
                return record.state == DeviceState.NEW_DEVICE;
            default:
                throw new IllegalStateException("no item predicate of kind " + this.kind);
        }
    }
}
