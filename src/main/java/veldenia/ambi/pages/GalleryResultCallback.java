/*
 * Turns a gallery-page activity result into a bitmap attached to the page. Kind 1 reads the photo
 * file the page prepared for a camera capture. Every other kind decodes the returned Uri through
 * the page's activity.
 */
package veldenia.ambi.pages;

import android.graphics.Bitmap;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

/**
 * Results of the photo gallery launchers: kind 1 the camera capture (an ActivityResult), any other
 * kind a picked Uri.
 */
public final class GalleryResultCallback implements ActivityResultCallback {

    public final int kind;
    public final PhotoGalleryPage page;

    public GalleryResultCallback(PhotoGalleryPage galleryPage, int id) {
        this.kind = id;
        this.page = galleryPage;
    }

    @Override
    public void onActivityResult(Object result) {
        // The cast on each branch depends on kind matching the launcher this callback was
        // registered with; a mismatch throws ClassCastException.
        switch (this.kind) {
            case 1:
                ActivityResult result3 = (ActivityResult) result;
                PhotoGalleryPage cam = page;
                // -1 is Activity.RESULT_OK, so a cancelled or failed capture attaches nothing.
                if (result3.getResultCode() == -1)
                {
                    String file = cam.photoFile != null ? cam.photoFile.getAbsolutePath() : null;
                    Bitmap b = UiUtils.loadBitmapFromFile(file, cam.photoFile, 1000, false);
                    if (b != null)
                        cam.attachImage(b);
                }

                return;
            default:
                android.net.Uri result2 = (android.net.Uri) result;
                Bitmap b2 = UiUtils.loadBitmapFromUri((Casa) page.requireActivity(), result2, 1000, false);
                if (b2 != null)
                    page.attachImage(b2);
        }
    }
}
