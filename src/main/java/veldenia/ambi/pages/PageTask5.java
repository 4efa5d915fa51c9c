/*
 * Runnable for a DALI scan page whose kind picks one of two jobs. Kind 0 resets serial addressing,
 * removes the devices, clears the unit's stored details, marks them pending write and commit, and
 * syncs them. Any other kind appends a note to the scan dialog's message, but only when the dialog
 * exists and the scan has not started.
 */
package veldenia.ambi.pages;

import app.model.UnitDetails;

public final class PageTask5 implements Runnable {
    public final DaliScanPage page;
    public final int kind;

    public PageTask5(DaliScanPage daliscanpage, int i) {
        kind = i;
        page = daliscanpage;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                page.resetSerialAddressing(true);
                page.removeDevices(0, false);
                UnitDetails unitdetails = page.unit.getDetails();
                unitdetails.details.reset();
                unitdetails.pendingWrite = true;
                unitdetails.pendingCommit = true;
                unitdetails.syncChanges();
                return;
            default:
                final DaliScanPage pd = page;
                // Skipped when the dialog is null or scanStarted is true, so a running scan keeps
                // its original message.
                if (pd.scanDialog != null && !pd.scanStarted) {
                    pd.scanDialog.setMessage(pd.dialogMessage + "\n\n\"Should be complete by now.");
                }
        }
    }
    
}
