/*
 * Runs one of two jobs on a PhotoGalleryPage, picked by the mode given at construction. Mode 0
 * rebuilds the gallery list from the page's scene: one PhotoItem per sorted photo, or a single
 * EmptyGalleryItem when there are no photos. It then sets up the toolbar again. Every other mode
 * makes the host activity's fragment manager run its pending transactions. The static
 * PhotoGalleryPage.counter is shared state: it is reset on every rebuild and supplies the
 * placeholder item's id.
 */
package veldenia.ambi.pages;


import model.Network2;
import gesture.GestureCallbackAdapter;
import app.log.DisplayUtils;
import app.log.Side;
import app.model.Photo;
import app.ui2.HostActivity;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.gallery.items.EmptyGalleryItem;
import veldenia.ambi.ui.main.gallery.items.PhotoItem;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public final class GalleryLoader implements Runnable {
   public final int mode;
   public final PhotoGalleryPage owner;

   public GalleryLoader(PhotoGalleryPage owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void run() {
      PhotoGalleryPage page = this.owner;
      switch(this.mode) {
      case 0:
         AtomicInteger counter = PhotoGalleryPage.counter;
         // The counter is reset before anything else, so with no other update in between, the
         // placeholder built below gets id 1 from incrementAndGet.
         counter.set(0);
         Network2 scene = page.scene;
         List photos;
         if (scene != null) {
            photos = scene.getSortedPhotos();
         } else {
            photos = Collections.emptyList();
         }

         // A missing scene gives an empty list, and a null or empty photo list takes the same
         // placeholder branch.
         if (photos != null && !photos.isEmpty()) {
            LinkedList items = new LinkedList();
            Side side = DisplayUtils.getAlignment();
            // Rounds the display density to a whole scale that ItemLayoutFunction uses; for
            // example, density 2.625 gives 3 and 1.5 gives 2.
            int scale = Math.round(page.getResources().getDisplayMetrics().density * 1.0F);

            for (Photo photo : (List<Photo>) photos) {
               // Each photo's copied controls are mapped one by one through ItemLayoutFunction
               // into the elements its item draws.
               List elements = (List) photo.copyControls().stream().map(new ItemLayoutFunction(page, scale)).collect(Collectors.toList());
               GestureCallbackAdapter gestures;
               // An editable page attaches three touch listeners of kinds 3, 0 and 1, while a
               // read-only page attaches only kind 2 and leaves the other two slots null.
               if (!page.isReadOnly()) {
                  gestures = new GestureCallbackAdapter(new CellTouchListener(page, photo, 3), new CellTouchListener(page, photo, 0), new CellTouchListener(page, photo, 1));
               } else {
                  gestures = new GestureCallbackAdapter(new CellTouchListener(page, photo, 2), null, null);
               }
               items.add(new PhotoItem(photo, gestures, elements, page.isReadOnly(), side, new GalleryResultCallback(page, 0)));
            }

            page.adapter.submitList(items);
         } else {
            // This placeholder is built only when there is nothing to show; its colour resource
            // depends on whether the dark style is active.
            HostActivity activity = (Casa)page.getActivity();
            int colorRes = DisplayUtils.isDarkStyle() ? 2131099812 : 2131099811;
            int color = activity.getResources().getColor(colorRes, null);
            int id = counter.incrementAndGet();
            List empty = Collections.singletonList(new EmptyGalleryItem(id, color, new PageClickListener2(page, 0)));
            page.adapter.submitList(empty);
         }

         // Runs after either submitList call, so the toolbar matches the freshly built list.
         page.setupToolbarButtons();
         break;
      default:
         HostActivity host = (Casa)page.getActivity();
         host.getSupportFragmentManager().executePendingTransactions();
      }

   }
}
