/*
 * Routes clicks from the photo gallery page by the action code. Code 0 runs a role check with the
 * clicked view, and code 1 asks the activity for the camera permission. Any other code launches
 * the page's system photo picker, limited to images.
 */
package veldenia.ambi.pages;

import android.view.View;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

import app.bluetooth.gatt.ResultHandler;

import veldenia.ambi.ui.Casa;


public final class PageClickListener2 implements View.OnClickListener {
  /**
   * Fixed when the listener is built. Values other than 0 and 1 all fall through to the picker
   * branch.
   */
  public final int action;
  public final PhotoGalleryPage owner;

  public PageClickListener2(PhotoGalleryPage owner, int action) {
    this.action = action;
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    PhotoGalleryPage page = this.owner;
    switch (action) {
        case 0:
            page.checkRole(new ResultHandler(page, 4, view));
            return;
        case 1:
            ((Casa)page.requireActivity()).requestAppPermissions(new ActionCallback2(0, page), new String[]{"android.permission.CAMERA"});
            return;
        default:
            ActivityResultLauncher launcher = page.pickLauncher;
            ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;
            PickVisualMediaRequest request = new PickVisualMediaRequest.Builder().setMediaType(mediaType).build();
            // The picker's result is handled by whatever callback pickLauncher was registered with
            // on the page.
            launcher.launch(request);
            return;
    }
  }
}
