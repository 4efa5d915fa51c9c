/*
 * Adds a fixed gap before every item except position 0, along the layout's direction: above each
 * item when vertical, to its left when horizontal. EMPTY and the no-argument constructor (type 0)
 * leave the default offsets untouched.
 */
package app.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import veldenia.ambi.ui.Casa;


public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
  public static final SpacingItemDecoration EMPTY;
  public final int type;
  public final int spacing;

  static {
    EMPTY = new SpacingItemDecoration();
  }

  public SpacingItemDecoration() {
    this.type = 0;
    this.spacing = 0;
  }

  public SpacingItemDecoration(int spacing) {
    this.type = 1;
    this.spacing = spacing;
  }

  public SpacingItemDecoration(int dimenRes, Casa casa) {
    this.type = 1;
    // getDimensionPixelSize converts the dimension resource to whole pixels.
    this.spacing = casa.getResources().getDimensionPixelSize(dimenRes);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    switch(this.type) {
    case 1:
      super.getItemOffsets(outRect, view, parent, state);
      int orientation;
      // GridLayoutManager extends LinearLayoutManager and is read here too; any other layout
      // manager is treated as vertical (1).
      if (parent.getLayoutManager() instanceof LinearLayoutManager) {
        LinearLayoutManager layoutManager = (LinearLayoutManager)parent.getLayoutManager();
        orientation = layoutManager.getOrientation();
      } else {
        orientation = 1;
      }

      int position = parent.getChildAdapterPosition(view);
      int spacing = this.spacing;
      // Space goes before every item except the first one.
      if (orientation == 1) {
        // For example, with spacing 16 in a vertical list, position 0 gets top 0 and position 3
        // gets top 16. A view without an adapter position (-1) gets no gap.
        if (position > 0) {
          outRect.top = spacing;
        }
      } else if (orientation == 0 && position > 0) {
        outRect.left = spacing;
      }
      break;
    default:
        super.getItemOffsets(outRect, view, parent, state);
    }
  }
}
