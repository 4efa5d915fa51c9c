/*
 * Reserves space under each list item and paints a divider drawable from the theme into it,
 * skipping items whose adapter view type is in the excluded list. getItemOffsets and onDraw both
 * call isExcluded, so an item given no offset also gets no divider drawn. The drawable is read
 * once in the constructor; if the theme has none, both methods do nothing and offsets stay zero.
 * The bounds Rect is reused as scratch space for every child drawn.
 */
package app.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;


public final class DividerDecoration extends RecyclerView.ItemDecoration {
	public static final int[] ATTRS = new int[]{16843284};
	public final Drawable divider;
	public final Rect bounds;
	/**
	 * The constructor fixes this at 1, which puts a divider below each item using the drawable's
	 * intrinsic height; any other value selects a divider at each item's right edge using its
	 * intrinsic width.
	 */
	public final int orientation;
	/**
	 * View types are boxed to Integer before contains is called, so only Integer elements can
	 * match.
	 */
	public final List excludedViewTypes;

	public DividerDecoration(Context context, List excludedViewTypes) {
		this.bounds = new Rect();
		TypedArray array = context.obtainStyledAttributes(ATTRS);
		this.divider = array.getDrawable(0);
		if (this.divider == null) {
			Log.w("DividerItem", "@android:attr/listDivider was not set in the theme used for this DividerItemDecoration. Please set that attribute all call setDrawable()");
		}

		// The TypedArray must be recycled once the drawable has been read from it.
		array.recycle();
		this.orientation = 1;
		this.excludedViewTypes = excludedViewTypes;
	}

	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (this.divider == null) {
			outRect.set(0, 0, 0, 0);
		} else if (this.isExcluded(view, parent)) {
			outRect.set(0, 0, 0, 0);
		} else {
			if (this.orientation == 1) {
				// Only the bottom edge is offset. For example, a divider 2 px tall pushes the next
				// item down by 2 px.
				outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
			} else {
				outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
			}

		}
	}

	// Views whose adapter view type is in the excluded list get no divider.
	public final boolean isExcluded(View view, RecyclerView parent) {
		int position = parent.getChildAdapterPosition(view);
		// A view with no adapter position, such as one being removed, gets -1 and counts as not
		// excluded, so it still gets a divider.
		if (parent.getAdapter() != null && position != -1) {
			Integer viewType = parent.getAdapter().getItemViewType(position);
			return this.excludedViewTypes.contains(viewType);
		} else {
			return false;
		}
	}

	@Override
	public final void onDraw(Canvas canvas, RecyclerView parent) {
		if (parent.getLayoutManager() != null && this.divider != null) {
			int edge;
			int index;
			if (this.orientation == 1) {
				canvas.save();
				int left;
				int right;
				// With clipToPadding on, the canvas is clipped to the padded area and dividers
				// span between the side paddings; otherwise they run across the full width from 0.
				if (parent.getClipToPadding()) {
					left = parent.getPaddingLeft();
					right = parent.getWidth() - parent.getPaddingRight();
					int bottom = parent.getHeight() - parent.getPaddingBottom();
					canvas.clipRect(left, parent.getPaddingTop(), right, bottom);
				} else {
					right = parent.getWidth();
					left = 0;
				}

				for (index = 0; index < parent.getChildCount(); ++index) {
					View child = parent.getChildAt(index);
					if (!this.isExcluded(child, parent)) {
						parent.getLayoutManager().getDecoratedBoundsWithMargins(child, this.bounds);
						// The divider follows the item's animated position. For example, a
						// decorated bottom of 300 and translationY 4.6 round to an edge of 305,
						// and a divider 2 px tall is drawn from 303 to 305, inside the space
						// getItemOffsets reserved.
						edge = this.bounds.bottom + Math.round(child.getTranslationY());
						this.divider.setBounds(left, edge - this.divider.getIntrinsicHeight(), right, edge);
						this.divider.draw(canvas);
					}
				}

				// Pairs with the save above and removes the padding clip before other decorations
				// draw.
				canvas.restore();
			} else {
				int top;
				int bottom;
				canvas.save();
				if (parent.getClipToPadding()) {
					top = parent.getPaddingTop();
					bottom = parent.getHeight() - parent.getPaddingBottom();
					int left = parent.getPaddingLeft();
					int right = parent.getWidth() - parent.getPaddingRight();
					canvas.clipRect(left, top, right, bottom);
				} else {
					bottom = parent.getHeight();
					top = 0;
				}

				for (index = 0; index < parent.getChildCount(); ++index) {
					View child = parent.getChildAt(index);
					if (!this.isExcluded(child, parent)) {
						RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
						Objects.requireNonNull(layoutManager);
						layoutManager.getDecoratedBoundsWithMargins(child, this.bounds);
						edge = this.bounds.right + Math.round(child.getTranslationX());
						this.divider.setBounds(edge - this.divider.getIntrinsicWidth(), top, edge, bottom);
						this.divider.draw(canvas);
					}
				}

				canvas.restore();
			}
		}
	}
}
