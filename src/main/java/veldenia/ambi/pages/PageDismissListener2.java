/*
 * Serves a NetworkSettingsPage in two roles: as ResultCallback it completes a save, and as
 * OnDismissCallback it clears the page's selected key entry. onResult acts only on status 8 and
 * ignores every other status.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.view.View;

import app.cloud.network.ResultCallback;
import app.model.KeyStore;
import app.model.RoomPhoto;

import java.util.ArrayList;

public final class PageDismissListener2 implements ResultCallback, OnDismissCallback {

    public final NetworkSettingsPage page;

    public PageDismissListener2(NetworkSettingsPage page){
        this.page = page;
    }

    @Override
    public void onResult(int status, Object object) {
        NetworkSettingsPage page = this.page;
        if (status == 8) {
            page.applyNetworkSettings();
            KeyStore keyStore = page.keyList;
            if (keyStore != null) {
                keyStore.changed = false;
                // keyStore.owner must be a Network2 or this cast fails; the key list goes back to
                // that network, which is marked changed.
                final Network2 network2 = (Network2) keyStore.owner;
                network2.keyStore = keyStore;
                network2.changed = true;
            }
            // The page network loses its session, id and gateway token and name before listeners
            // are notified, so they see it already cleared.
            Network2 network = page.network;
            network.session = null;
            network.id = null;
            network.gatewayToken = null;
            network.gatewayName = null;

            ArrayList<RoomPhoto> sites = (ArrayList<RoomPhoto>) network.getImages();
            for (RoomPhoto photo : sites) {
                // roomCode becomes the decimal text of placeId, e.g. 42 gives "42".
                photo.roomCode = String.valueOf(photo.placeId);
            }
            network.notifyChanged();
            network.dispatchToListeners(32, network);
            page.network.setType(page.networkTypePage);
            page.finishSave();
        }
    }

    @Override
    public void onDismiss() {
        NetworkSettingsPage page = this.page;
        View view = page.selectedKeyEntry;
        if (view != null) {
            view.setSelected(false);
            page.selectedKeyEntry = null;
        }
    }
}
