/*
 * Feeds results from pickers and dialogs back into a scene edit page. Activity results are read by
 * kind: kind 1 expects a capture result written to the page's imageFile, and any other kind
 * expects a content Uri. Both paths decode at 200 and hand the bitmap to applyImage. A single
 * picked Scene or a newly created scene becomes an animation trigger on the page's primary scene,
 * and dismissal clears the page's selected view.
 */
package veldenia.ambi.pages;


import app.model.Scene;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.model.SceneRef;
import app.model.SceneType;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.io.File;
import java.util.List;

public final class PhotoPickerCallback implements OnDismissCallback, ActivityResultCallback, ItemsListener, SceneCreateCallback {
    public final int kind;
    public final SceneEditPage owner;

    public PhotoPickerCallback(SceneEditPage page, int kind) {
        this.kind = kind;
        this.owner = page;
    }

    @Override
    public void onActivityResult(Object obj) {
        final SceneEditPage n = this.owner;
        switch (kind) {
            default: {
                final Uri uri = (Uri) obj;
                final Bitmap bitmap =
                        UiUtils.decodeBitmapUri((Casa) n.requireActivity(), uri, 200, true);
                // A failed decode leaves the current image unchanged.
                if (bitmap != null) {
                    n.applyImage(bitmap);
                }
                return;
            }
            case 1: {
                final ActivityResult result = (ActivityResult) obj;
                // Only RESULT_OK is handled; on any other result imageFile is kept.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    final File file = n.imageFile;
                    Bitmap bitmap;
                    if (file != null) {
                        bitmap = UiUtils.decodeBitmapFile(file.getAbsolutePath(), n.imageFile, 200, true);
                    } else {
                        bitmap = UiUtils.decodeBitmapFile(null, n.imageFile, 200, true);
                    }
                    // The file is deleted and the field cleared only after a successful decode; if
                    // decoding fails, the file stays on the page.
                    if (bitmap != null) {
                        n.applyImage(bitmap);
                        UiUtils.deleteFile(n.imageFile);
                        n.imageFile = null;
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onItemsChanged(Casa casa, List list) {
        final SceneEditPage n = this.owner;
        // Only a list of exactly one Scene sets a trigger; empty, multiple or non-scene picks do
        // nothing.
        if (list != null && list.size() == 1) {
            if (list.get(0) instanceof Scene) {
                final int n2 = 1;
                final int lastDuration = n.getLastDuration();
                final SceneRef sceneRef = new SceneRef(casa,
                    (Scene) list.get(0));
                // A zero last duration falls back to 1, so 0 becomes 1 and 5 stays 5.
                sceneRef.duration = lastDuration != 0 ? lastDuration : n2;
                sceneRef.sceneType = SceneType.SceneTypeAnimation;
                ((Scene) n.sceneHolder.primary).setTrigger(sceneRef);
            }
        }
    }

    @Override
    public void onSceneCreated(int duration, Casa cactx) {
        final SceneEditPage page = this.owner;
        final SceneRef trig = new SceneRef(cactx, null);
        // Same fallback as for picked scenes, so a zero duration becomes 1; this reference is
        // built with no scene.
        duration = duration == 0 ? 1 : duration;
        trig.duration = duration;
        trig.sceneType = SceneType.SceneTypeAnimation;
        ((Scene) page.sceneHolder.primary).setTrigger(trig);
    }

    @Override
    public void onDismiss() {
        final SceneEditPage page = this.owner;
        final View view = page.selectedView;
        if (view != null) {
            view.setSelected(false);
            page.selectedView = null;
        }
    }
}
