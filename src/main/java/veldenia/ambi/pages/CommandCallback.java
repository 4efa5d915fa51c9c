package veldenia.ambi.pages;

import app.ble.Command;
import app.ble.Command2;
import app.dali.DaliBus;
import app.dali.DaliDevice;
import app.dali.DaliScanner;
import app.log.DeviceLog;
import app.log.VarIntDataInput;
import app.model.Unit;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Answer to a DALI diagnostic command that DaliScanPage sends through a PacketSender (kind 5: the
 * menu's command 62, "Refresh devices"). The answer redraws the page's device rows on the UI
 * thread; an expired command is only logged.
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
        if (unit == null || input == null) {
            DeviceLog.info(page + " command " + kind + " expired without an answer");
            return;
        }
        byte[] answer = input.readRemaining();
        DeviceLog.info(page + " command " + kind + " answered by " + unit + ": " + UiUtils.toHex(answer));
        if (page.isAdded()) {
            ((Casa) page.requireActivity()).runOnUiThread(() -> showDevices(answer));
        }
    }

    /**
     * The answer holds [short address][status] for each gear that answers on the unit's line: its
     * device (added for an address the bus does not know) is online with that status, the bus's
     * other devices are offline. The rows are then drawn again, those of the last answer cleared
     * first, as at the end of a scan.
     */
    private void showDevices(byte[] answer) {
        Unit unit = page.unit;
        DaliBus bus = unit != null ? unit.getDaliBus() : null;
        if (bus == null) {
            return;
        }
        HashSet<Integer> answered = new HashSet<>();
        for (int at = 0; at + 1 < answer.length; at += 2) {
            int address = answer[at] & 0xff;
            DaliDevice device = DaliScanner.deviceAt(bus, address);
            device.setOffline(false);
            device.setStatus(new byte[]{answer[at + 1]});
            answered.add(address);
        }
        for (DaliDevice device : (ArrayList<DaliDevice>) bus.getOnlineDevices()) {
            if (!answered.contains(device.address)) {
                device.setOffline(true);
                device.setStatus(null);
            }
        }
        page.resetSerialAddressing(true);
        page.refreshDeviceList();
    }
}
