package gestures;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * The touch callback a photo gallery page hands to its GallerySnapHelper: the recycler view's
 * ItemTouchHelper.Callback under the name the gallery pages use.
 */
public abstract class GallerySnapCallback extends ItemTouchHelper.Callback {
}
