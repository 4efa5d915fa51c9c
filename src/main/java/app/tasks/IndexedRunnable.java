package app.tasks;

import android.view.View;

import app.log.DeviceLog;
import veldenia.ambi.pages.NetworkListPage;

/**
 * Kind 2: the answer to deleting a network from the list, applied on the UI thread. Result 8
 * removes the network's cell; any other result leaves the cell in place.
 */
public final class IndexedRunnable implements Runnable {
    public final Object target;
    public final int result;
    public final View view;
    public final int kind;

    public IndexedRunnable(Object target, int result, View view, int kind) {
        this.target = target;
        this.result = result;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        NetworkListPage page = (NetworkListPage) this.target;
        if (this.result == 8) {
            page.removeNetworkCell(this.view);
        } else {
            DeviceLog.info(page + " removeNetwork failed, status=" + this.result);
        }
    }
}
