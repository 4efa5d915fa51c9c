/*
 * Applies the first item of a picked list to a CalibrationPage's config and marks the page dirty;
 * the type fixed at construction decides whether the item is read as a Scene or a TxItem.
 */
package veldenia.ambi.pages;


import app.model.Scene;
import veldenia.ambi.ui.Casa;

import java.util.List;

public final class ListUpdateListener implements ItemsListener {
    // 0: a scene was picked, otherwise a TX power item
    public final int type;
    public final CalibrationPage page;

    public ListUpdateListener(CalibrationPage calibrationPage, int type) {
        this.type = type;
        this.page = calibrationPage;
    }

    @Override
    public final void onItemsChanged(Casa casa, List scenesOrTxItems) {
        switch (type) {
            case 0: {
                CalibrationPage page = this.page;
                // An empty list leaves the config and the dirty flag untouched.
                if (!scenesOrTxItems.isEmpty()) {
                    Scene scene = (Scene) scenesOrTxItems.get(0);
                    page.config.scene = scene;
                    // A null first item stores sceneId 0 alongside the null scene.
                    page.config.sceneId = scene != null ? scene.sceneId : 0;
                    page.dirty = true;
                }
                return;
            }
            default: {
                CalibrationPage page = this.page;
                if (!scenesOrTxItems.isEmpty()) {
                    TxItem txItem = (TxItem) scenesOrTxItems.get(0);
                    page.config.txPower = txItem.mode;
                    page.dirty = true;
                }
                return;
            }
        }
    }
}
