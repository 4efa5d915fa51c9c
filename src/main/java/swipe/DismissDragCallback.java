package swipe;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import androidx.customview.widget.ViewDragHelper;

/**
 * activePointerId is −1 while nothing is captured; it is set on capture and cleared on release.
 */
public final class DismissDragCallback extends ViewDragHelper.Callback {
  public final SwipeDismissBehavior behavior;
  public int activePointerId = -1;
  public int startLeft;
  public DismissDragCallback(SwipeDismissBehavior behavior) {
    this.behavior = behavior;
  }

  // Capture only for the active pointer and when the behavior allows it
  @Override
  public final boolean tryCaptureView(View view, int pointerId) {
    // While one pointer holds the view, capture by any other pointer is refused.
    if (this.activePointerId != -1 && this.activePointerId != pointerId) {
      return false;
    }
    return behavior.canSwipeDismissView(view);
  }

  // View captured: remember the pointer and the starting left edge
  @Override
  public final void onViewCaptured(View view, int pointerId) {
    this.activePointerId = pointerId;
    this.startLeft = view.getLeft();
    ViewParent parent = view.getParent();
    if (parent != null) {
      SwipeDismissBehavior behavior = this.behavior;
      // requestingDisallowInterceptTouchEvent is true only while the disallow request is dispatched up the parent chain.
      setField(behavior, "requestingDisallowInterceptTouchEvent", true);
      parent.requestDisallowInterceptTouchEvent(true);
      setField(behavior, "requestingDisallowInterceptTouchEvent", false);
    }

  }

  @Override
  public final void onViewDragStateChanged(int state) {
  }

  // Clamp the horizontal position according to the swipe direction
  @Override
  public final int clampViewPositionHorizontal(View var1, int var2, int dx) {
    boolean isRtl = var1.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    int minX, maxX;
    // Direction 0 allows moving only right in LTR (left in RTL), 1 the opposite way, and any other
    // value either way; the range is one view width. E.g. startLeft 100, width 300, LTR, direction
    // 0 keeps left within 100–400.
    if (swipeDirection(this.behavior) == 0) {
      // 开始方向
      if (isRtl) {
        minX = this.startLeft - var1.getWidth();
        maxX = this.startLeft;
      } else {
        minX = this.startLeft;
        maxX = this.startLeft + var1.getWidth();
      }
    } else if (swipeDirection(this.behavior) == 1) {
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
  public final int clampViewPositionVertical(View child, int top, int dy) {
    return child.getTop();
  }

  // Horizontal drag range
  @Override
  public final int getViewHorizontalDragRange(View child) {
    return child.getWidth();
  }

  // Fade the view out between the two alpha thresholds
  @Override
  public final void onViewPositionChanged(View view, int left, int top, int dx, int dy) {
    // The alpha distances are fractions of the width. E.g. width 400, start 0.1 and end 0.6 give thresholds 40 and
    // 240, and a displacement of 140 gives alpha 0.5.
    float startAlphaThreshold = (float)view.getWidth() * (float) field(this.behavior, "alphaStartSwipeDistance");
    float endAlphaThreshold = (float)view.getWidth() * (float) field(this.behavior, "alphaEndSwipeDistance");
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
  public final void onViewReleased(View view, float xVel, float yVel) {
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
        int direction = swipeDirection(behavior);
        if (direction != 2 && (direction == 0 ? isRtl ? !(xVel < 0.0F) : !(xVel > 0.0F)
                : direction != 1 || (isRtl ? !(xVel > 0.0F) : !(xVel < 0.0F)))) {
          dismissToTargetLeftX = this.startLeft;
          dismiss = false;
          break decide;
        }
      } else {
        // Without velocity the view is dismissed only once it has moved at least threshold × width, e.g.
        // 200 px for width 400 and threshold 0.5.
        int deltaFromStart = view.getLeft() - this.startLeft;
        int outsideDistance = Math.round((float)view.getWidth() * (float) field(behavior, "dragDismissThreshold"));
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

    // A runnable carrying the dismiss decision is posted for the next frame only when the drag helper accepts
    // the settle target.
    if (((ViewDragHelper) field(behavior, "viewDragHelper")).settleCapturedViewAt(dismissToTargetLeftX, view.getTop())) {
      Runnable settleTask = new k4.a_2(behavior, view, dismiss);
      view.postOnAnimation(settleTask);
    } else if (dismiss) {
      SwipeDismissBehavior.OnDismissListener listener =
          (SwipeDismissBehavior.OnDismissListener) field(behavior, "listener");
      if (listener != null) {
        listener.onDismiss(view);
      }
    }
  }

  // The behaviour keeps its swipe settings and drag helper in fields it offers no getters for.
  private static int swipeDirection(SwipeDismissBehavior behavior) {
    return (int) field(behavior, "swipeDirection");
  }

  private static Object field(SwipeDismissBehavior behavior, String name) {
    try {
      java.lang.reflect.Field field = SwipeDismissBehavior.class.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(behavior);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void setField(SwipeDismissBehavior behavior, String name, Object value) {
    try {
      java.lang.reflect.Field field = SwipeDismissBehavior.class.getDeclaredField(name);
      field.setAccessible(true);
      field.set(behavior, value);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
