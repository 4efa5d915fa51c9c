/*
 * Routes activity results back to a gateway page, and the int fixed at construction decides how
 * each result is read. For the default kind the result is a map whose values are all tested by a
 * NodeFilter(9). The combined true or false goes to onScanStateChanged.
 */
package veldenia.ambi.pages;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import filters.NodeFilter;

import java.util.Map;

public final class ActivityResultHandler implements ActivityResultCallback {
    public final int type;
    public final GatewayBasePage owner;

    public ActivityResultHandler(GatewayBasePage page, int kind) {
        this.type = kind;
        this.owner = page;
    }

    @Override
    public final void onActivityResult(Object obj) {
        final GatewayBasePage page = this.owner;
        switch (type) {
            default: {
                final Map hashMap = (Map) obj;
                final boolean allConnected =
                    hashMap.values().stream().allMatch(new NodeFilter(9));
                page.onScanStateChanged(allConnected);
                return;
            }
            // Kinds 0, 1 and 2 ignore the returned ActivityResult and report connection state kind
            // plus one, so kind 1 reports 2.
            case 0: {
                final ActivityResult result = (ActivityResult) obj;
                int oldScanState = page.INITIAL_STATE;
                page.onConnectionStateChanged(1);
                return;
            }
            case 1: {
                final ActivityResult result = (ActivityResult) obj;
                int oldScanState = page.INITIAL_STATE;
                page.onConnectionStateChanged(2);
                return;
            }
            case 2: {
                final ActivityResult result = (ActivityResult) obj;
                int oldScanState = page.INITIAL_STATE;
                page.onConnectionStateChanged(3);
                return;
            }
        }
    }
}
