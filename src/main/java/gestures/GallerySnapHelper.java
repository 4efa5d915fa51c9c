package gestures;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * The recycler view's ItemTouchHelper driven by a GallerySnapCallback; a gallery page attaches it
 * to its list and detaches it with attachToRecyclerView(null).
 */
public class GallerySnapHelper extends ItemTouchHelper {

    public GallerySnapHelper(GallerySnapCallback callback) {
        super(callback);
    }
}
