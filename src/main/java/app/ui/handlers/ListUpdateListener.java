/*
 * Callback that stores a list result in NetworkSettings: mode 0 sets the data list and every other
 * mode sets the extra list.
 */
package app.ui.handlers;

import net.torranor.NetworkSettings;

import app.log.Callback;
import app.log.DisplayUtils;
import app.log.ValueItem;

import java.util.List;

public final class ListUpdateListener implements Callback {

    public final NetworkSettings target;
    public final int kind;

    public ListUpdateListener(NetworkSettings target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResult(DisplayUtils groupItem) {
        List value;

        switch (kind) {
            case 0: {
                // Only a ValueItem result is applied, and its value must be a List; any other
                // result leaves the list unchanged.
                if (groupItem instanceof ValueItem) {
                    value = (List) ((ValueItem) groupItem).value;
                    target.getDataList().setValue(value);
                }
                return;
            }

            default: {
                if (groupItem instanceof ValueItem) {
                    value = (List) ((ValueItem) groupItem).value;
                    target.getExtraList().setValue(value);
                }
                return;
            }
        }
    }
}
