package app.check;

import app.dali.DaliBus;
import app.foreign.BackendGateway;
import app.model.Unit;
import app.model.UnitDetails;
import veldenia.ambi.pages.CallbackAdapter;

/**
 * One unit's turn in a network-wide DALI scan asked for by the backend: like the scan of a single
 * unit, its bus (if any) is reset and marked dirty, its details committed, and the scan started with the
 * result going to CallbackAdapter kind 18. flag is kept as handed in.
 */
public final class ScanTask implements Runnable {
    public final int kind;
    public final BackendGateway gateway;
    public final Unit unit;
    public final boolean flag;

    public ScanTask(int kind, BackendGateway gateway, Unit unit, boolean flag) {
        this.kind = kind;
        this.gateway = gateway;
        this.unit = unit;
        this.flag = flag;
    }

    @Override
    public void run() {
        // A unit without a DALI bus is still handed to scanDaliUnit, which logs why it is skipped.
        DaliBus bus = unit.getDaliBus();
        if (bus != null) {
            bus.reset();
            bus.setDirty(true);
        }
        UnitDetails details = unit.getDetails();
        if (details != null) {
            details.commit();
            details.syncChanges();
        }
        gateway.sendLog("Executing scan: " + gateway.network.scanDaliUnit(unit, new CallbackAdapter(gateway, 18, unit)));
    }
}
