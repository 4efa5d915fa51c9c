package common;

import java.util.function.Consumer;

import app.dali.DaliBus;
import app.dali.DaliDevice;

/**
 * Applied to every entry of a DALI bus (its devices, then its group numbers) before a full scan.
 * Kind 2 marks each device offline, so only the devices the scan answers come back online; a
 * group number carries no state of its own (groups are read from the devices), so it is left as
 * it is.
 */
public final class BusEntryAction implements Consumer {
    public final int kind;
    public final DaliBus bus;

    public BusEntryAction(int kind, DaliBus bus) {
        this.kind = kind;
        this.bus = bus;
    }

    @Override
    public final void accept(Object entry) {
        switch (this.kind) {
            case 2:
                if (entry instanceof DaliDevice) {
                    ((DaliDevice) entry).setOffline(true);
                }
                return;
            default:
                throw new IllegalStateException("no bus entry action of kind " + this.kind);
        }
    }
}
