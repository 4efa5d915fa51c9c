/*
 * Draws a decoration chosen by a type tag that the constructor fixes, with payload holding what
 * that type needs. Type 0 keeps a stroke Paint and, in onDrawOver, outlines each visible child
 * after the children have been drawn. Type 1 keeps a MaterialCalendar and acts in onDraw only for
 * the picker's year grid.
 */
package app.recyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.MaterialCalendar;

import java.util.Calendar;
import java.util.TimeZone;


public final class RectItemDecoration extends RecyclerView.ItemDecoration {
   // 0: outlines every child with a stroke paint, 1: date picker decoration
   public final int type;
   /**
    * Holds a Paint for type 0 and a MaterialCalendar for type 1; the casts in the draw methods
    * rely on the type matching what the constructor stored.
    */
   public final Object payload;

   public RectItemDecoration(int strokeWidth, int color) {
      this.type = 0;
      // STROKE style makes drawRect paint only the outline, at the given width in pixels.
      this.payload = new Paint();
      ((Paint)this.payload).setColor(color);
      ((Paint)this.payload).setStrokeWidth((float)strokeWidth);
      ((Paint)this.payload).setStyle(Paint.Style.STROKE);
   }

   public RectItemDecoration(MaterialCalendar source) {
      this.type = 1;
      this.payload = source;
      // The range ends, as UTC calendars (the date picker keeps its days in UTC).
      Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      Calendar.getInstance(TimeZone.getTimeZone("UTC"));
   }

   @Override
   public void onDraw(Canvas canvas, RecyclerView parent) {
      switch(this.type) {
      case 1:
         // The picker's year grid adapter is internal to the library: it is known by its class name.
         if (parent.getAdapter() != null && "YearGridAdapter".equals(parent.getAdapter().getClass().getSimpleName()) && parent.getLayoutManager() instanceof GridLayoutManager) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            GridLayoutManager layoutManager = (GridLayoutManager)parent.getLayoutManager();
            ((MaterialCalendar)this.payload).getClass();
            throw null;
         }
      // Type 0, and type 1 when the year-grid check fails, draw nothing beneath the children.
      default:
      }
   }

   @Override
   public void onDrawOver(Canvas canvas, RecyclerView parent) {
      switch(this.type) {
      case 0:
         // Without a layout manager nothing is drawn, because the decorated edges come from it.
         if (parent.getLayoutManager() != null) {
            int childCount = parent.getChildCount();
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            int index = 0;

            // The loops end only through the return, once index reaches the child count read
            // before the loop.
            while(true) {
               while(true) {
                  if (index >= childCount) {
                     return;
                  }

                  View child = parent.getChildAt(index);
                  layoutManager.getClass();
                  // Each rectangle is the child's decorated bounds, moved by its translation and
                  // inset by its own padding. For example, a decorated left of 10, translationX
                  // 2.4 and paddingLeft 8 give a left edge of 20.4.
                  float left = (float)layoutManager.getDecoratedLeft(child) + child.getTranslationX() + (float)child.getPaddingLeft();
                  float top = (float)layoutManager.getDecoratedTop(child) + child.getTranslationY() + (float)child.getPaddingTop();
                  float right = (float)layoutManager.getDecoratedRight(child) + child.getTranslationX() - (float)child.getPaddingRight();
                  float bottom = (float)layoutManager.getDecoratedBottom(child) + child.getTranslationY() - (float)child.getPaddingBottom();
                  canvas.drawRect(left, top, right, bottom, (Paint)this.payload);
                  ++index;
               }
            }
         }
      // Other types draw nothing over the children.
      default:
      }
   }
}
