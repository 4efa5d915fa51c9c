/*
 * Sizes grid cells so each item normally takes two spans, while the items of a final partial row
 * share the full width. The row layout is cached in the manager's gridSpacing object (first: item
 * count, second: items per row, third: start of the partial row, fourth: its span size).
 */
package app.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;
import app.messaging.FormState;
import veldenia.ambi.core.view.recyclerView.ImageGridLayoutManager;

public final class ImageSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
  public final ImageGridLayoutManager manager;

  public ImageSpanSizeLookup(ImageGridLayoutManager manager) {
    this.manager = manager;
  }

  @Override
  public final int getSpanSize(int position) {
    ImageGridLayoutManager manager = this.manager;
    int itemCount = manager.getItemCount();
    Integer cachedCount = (Integer)manager.gridSpacing.first;
    // Recompute the layout only when the item count changed; items of the last,
    // incomplete row share its width.
    if (cachedCount == null || cachedCount.intValue() != itemCount) {
      manager.gridSpacing.first = itemCount;
      // A span count below 2 gives 0 items per row, and the floorDiv below then throws.
      manager.gridSpacing.second = manager.getSpanCount() / 2;
      FormState state = manager.gridSpacing;
      int fullRows = Math.floorDiv(((Integer)state.first).intValue(), ((Integer)state.second).intValue());
      state.third = ((Integer)state.second).intValue() * fullRows;
      int remainder = ((Integer)state.first).intValue() % ((Integer)state.second).intValue();
      // For example, with span count 6 and 7 items there are 3 per row and 2 full rows, third is
      // 6, and the last item spans 3 * 2 / 1 = 6.
      state.fourth = remainder > 0 ? ((Integer)state.second).intValue() * 2 / remainder : 0;
    }

    if (position >= ((Integer)manager.gridSpacing.third).intValue()) {
      return (Integer)manager.gridSpacing.fourth;
    }

    return 2;
  }
}
