package swipe;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import app.check.h5;

/**
 * activePointerId is −1 while nothing is captured; it is set on capture and cleared on release.
 */
public final class DismissDragCallback extends h5 {
  public final SwipeDismissBehavior behavior;
  public int activePointerId = -1;
  public int startLeft;
  public DismissDragCallback(SwipeDismissBehavior behavior) {
    this.behavior = behavior;
  }

  // Capture only for the active pointer and when the behavior allows it
  @Override
  public final boolean i(View view, int pointerId) {
    // While one pointer holds the view, capture by any other pointer is refused.
    if (this.activePointerId != -1 && this.activePointerId != pointerId) {
      return false;
    }
    return behavior.v(view);
  }

  // View captured: remember the pointer and the starting left edge
  @Override
  public final void e(View view, int pointerId) {
    this.activePointerId = pointerId;
    this.startLeft = view.getLeft();
    ViewParent parent = view.getParent();
    if (parent != null) {
      SwipeDismissBehavior behavior = this.behavior;
      // behavior.c is true only while the disallow request is dispatched up the parent chain.
      behavior.c = true;
      parent.requestDisallowInterceptTouchEvent(true);
      behavior.c = false;
    }

  }

  @Override
  public final void f(int state) {
  }

  // Clamp the horizontal position according to the swipe direction
  @Override
  public final int a(View var1, int var2) {
    boolean isRtl = var1.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    int minX, maxX;
    // Direction 0 allows moving only right in LTR (left in RTL), 1 the opposite way, and any other
    // value either way; the range is one view width. E.g. startLeft 100, width 300, LTR, direction
    // 0 keeps left within 100–400.
    if (this.behavior.d == 0) {
      // 开始方向
      if (isRtl) {
        minX = this.startLeft - var1.getWidth();
        maxX = this.startLeft;
      } else {
        minX = this.startLeft;
        maxX = this.startLeft + var1.getWidth();
      }
    } else if (this.behavior.d == 1) {
      // 结束方向
      if (isRtl) {
        minX = this.startLeft;
        maxX = this.startLeft + var1.getWidth();
      } else {
        minX = this.startLeft - var1.getWidth();
        maxX = this.startLeft;
      }
    } else {
      // 双向
      minX = this.startLeft - var1.getWidth();
      maxX = this.startLeft + var1.getWidth();
    }
    return Math.min(Math.max(minX, var2), maxX);
  }

  // Vertical position stays unchanged
  @Override
  public final int b(View child, int top) {
    return child.getTop();
  }

  // Horizontal drag range
  @Override
  public final int c(View child) {
    return child.getWidth();
  }

  // Fade the view out between the two alpha thresholds
  @Override
  public final void g(View view, int left, int top) {
    // f and g are fractions of the width. E.g. width 400, f 0.1 and g 0.6 give thresholds 40 and
    // 240, and a displacement of 140 gives alpha 0.5.
    float startAlphaThreshold = (float)view.getWidth() * this.behavior.f;
    float endAlphaThreshold = (float)view.getWidth() * this.behavior.g;
    float viewDisplacement = (float)Math.abs(left - startLeft);
    if (viewDisplacement <= startAlphaThreshold) {
      view.setAlpha(1.0F);
    } else if (viewDisplacement >= endAlphaThreshold) {
      view.setAlpha(0.0F);
    } else {
      float newAlpha = 0.0F + (1.0F - (viewDisplacement - startAlphaThreshold) / (endAlphaThreshold - startAlphaThreshold));
      view.setAlpha(Math.min(Math.max(0.0F, newAlpha), 1.0F));
    }

  }

  // View released: settle either off screen (dismiss) or back to the start
  @Override
  public final void h(View view, float xVel, float yVel) {
    // Cleared first so the next touch can capture the view again.
    this.activePointerId = -1;
    int width = view.getWidth();
    boolean dismiss = true;
    SwipeDismissBehavior behavior = this.behavior;
    int dismissToTargetLeftX;
    decide: {
      // A fling dismisses unless it points against the allowed direction; direction 2 accepts
      // either way.
      if (xVel != 0.0F) {
        boolean isRtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int direction = behavior.d;
        if (direction != 2 && (direction == 0 ? isRtl ? !(xVel < 0.0F) : !(xVel > 0.0F)
                : direction != 1 || (isRtl ? !(xVel > 0.0F) : !(xVel < 0.0F)))) {
          dismissToTargetLeftX = this.startLeft;
          dismiss = false;
          break decide;
        }
      } else {
        // Without velocity the view is dismissed only once it has moved at least e × width, e.g.
        // 200 px for width 400 and e 0.5.
        int deltaFromStart = view.getLeft() - this.startLeft;
        int outsideDistance = Math.round((float)view.getWidth() * behavior.e);
        if (Math.abs(deltaFromStart) < outsideDistance) {
          dismissToTargetLeftX = this.startLeft;
          dismiss = false;
          break decide;
        }
      }
      // A leftward fling, or a leftward offset, settles one width left of startLeft; otherwise the
      // view settles one width right.
      if (!(xVel < 0.0F)) {
        int currentLeftX = view.getLeft();
        if (currentLeftX >= this.startLeft) {
          dismissToTargetLeftX = this.startLeft + width;
        } else {
          dismissToTargetLeftX = this.startLeft - width;
        }
      } else {
        dismissToTargetLeftX = this.startLeft - width;
      }
    }

    // A runnable carrying the dismiss decision is posted for the next frame only when o accepts
    // the settle target.
    if (behavior.a.o(dismissToTargetLeftX, view.getTop())) {
      Runnable settleTask = new k4.a_2(behavior, view, dismiss);
      view.postOnAnimation(settleTask);
    }
  }
}
