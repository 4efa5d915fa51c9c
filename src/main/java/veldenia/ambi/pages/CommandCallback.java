package veldenia.ambi.pages;

import app.ble.Command;
import app.ble.Command2;
import app.log.DeviceLog;
import app.log.VarIntDataInput;
import app.model.Unit;

import veldenia.ambi.ui.Casa;

/**
 * Answer to a DALI diagnostic command that DaliScanPage sends through a PacketSender (kind 5: the
 * menu's command 62). An answer redraws the page's device rows on the UI thread; an expired command
 * is only logged.
 */
public final class CommandCallback implements Command2 {
    public final int kind;
    public final DaliScanPage page;

    public CommandCallback(int kind, DaliScanPage page) {
        this.kind = kind;
        this.page = page;
    }

    @Override
    public void onResult(Unit unit, Command command, VarIntDataInput input) {
        if (unit == null) {
            DeviceLog.info(page + " command " + kind + " expired without an answer");
            return;
        }
        DeviceLog.info(page + " command " + kind + " answered by " + unit);
        if (page.isAdded()) {
            ((Casa) page.requireActivity()).runOnUiThread(page::refreshDeviceList);
        }
    }
}
