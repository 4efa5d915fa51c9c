package veldenia.ambi.pages;

import app.bluetooth.gatt.DoneCallback;
import app.dali.DaliBus;
import app.model.Unit;

/**
 * Completion callback for DaliScanPage. Kind 0 (a tap on the DALI Configuration row) opens the
 * configuration menu when the unit's DALI bus is idle, kind 1 rescans the bus, and any other kind
 * always refreshes. The flag passed in is not used.
 */
public final class PageStateCallback implements DoneCallback {
    public final int kind;
    public final DaliScanPage page;

    public PageStateCallback(DaliScanPage page, int kind) {
        this.kind = kind;
        this.page = page;
    }

    @Override
    public final void onDone(boolean z) {
        switch (this.kind) {
            case 0:
                DaliScanPage page = this.page;
                Unit unit = page.unit;
                DaliBus daliBus = null;
                if (unit != null) {
                    daliBus = unit.getDaliBus();
                }
                if (daliBus != null && daliBus.isRoleManagerIdle()) {
                    page.showDetailsMenu();
                    return;
                }
                return;
            case 1:
                DaliScanPage page2 = this.page;
                Unit unit2 = page2.unit;
                // Without a unit, startScan receives a null bus.
                page2.startScan(unit2 == null ? null : unit2.getDaliBus());
                return;
            default:
                this.page.onRefresh();
        }
    }
}
