/*
 * Turns a boolean completion on a SceneGridPage into one of two actions picked by mode: 0 switches
 * the grid into editing and refreshes it, and any other mode opens scene creation. Neither runs
 * when the result is unsuccessful.
 */
package veldenia.ambi.pages;

import app.bluetooth.gatt.DoneCallback;
import veldenia.ambi.ui.Casa;

public final class BooleanResultListener implements DoneCallback {
    public final int mode;
    public final SceneGridPage owner;

    public BooleanResultListener(SceneGridPage owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onDone(boolean successful) {
        switch(this.mode) {
            case 0:
                if (successful) {
                    owner.editing = true;
                    owner.refresh();
                }
                return;
            default:
                if (successful) {
                    // requestRoleAccess is called only when the grid is not already editing;
                    // openAddScene runs either way.
                    if (!owner.editing) {
                        owner.requestRoleAccess();
                    }
                    owner.openAddScene((Casa) owner.requireActivity());
                }
                return;
        }
    }
}
