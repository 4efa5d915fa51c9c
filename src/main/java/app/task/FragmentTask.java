package app.task;

import androidx.fragment.app.Fragment;

import app.log.DeviceLog;
import veldenia.ambi.pages.NearestDevicePage;

/**
 * Hands a finished step back to its page on the UI thread. Kind 4: the network configuration
 * written to the nearest unit; on success the page applies the name and fixtures saved for the
 * unit, on failure it shows the failure message it shows for a failed status report.
 */
public final class FragmentTask implements Runnable {
    public final Fragment fragment;
    public final boolean success;
    public final int kind;

    public FragmentTask(Fragment fragment, boolean success, int kind) {
        this.fragment = fragment;
        this.success = success;
        this.kind = kind;
    }

    @Override
    public void run() {
        NearestDevicePage page = (NearestDevicePage) this.fragment;
        if (!page.isAdded()) return;
        if (this.success) {
            page.applyChanges();
        } else {
            DeviceLog.info(page + " network config update failed");
            page.showErrorMessage(2131822365);
        }
    }
}
