/*
 * Reorders a vertical list of Displayable rows by drag and drop. Subclasses supply the backing
 * list, the layout, the host activity and the id of the drag handle. startDragFor starts a drag
 * with the row's tag as local state and also stores that tag on the Casa as a fallback. onDrag
 * scrolls the enclosing ScrollView when the drag nears its edges. On a drop it moves the item in
 * the list and its view in the layout, then passes the list to updateItems. A conditional scene
 * reference also takes on the target's container.
 */
package veldenia.ambi.pages;

import android.graphics.Rect;
import android.os.Build;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.log.DeviceLog;
import app.model.Displayable;
import app.model.SceneRef;
import app.model.SceneType;
import text.StringFormat;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.List;

public abstract class ReorderDragListener implements View.OnDragListener {
    /**
     * The list must be mutable: a drop removes and inserts in place, then passes the same instance
     * to updateItems.
     */
    public abstract List getItems();

    public abstract void updateItems(List items);

    public abstract Casa getCasa();

    public abstract LinearLayout getLayout();

    /**
     * startDragFor reads this child's x position, so every draggable row must contain a view with
     * this id.
     */
    public abstract int getListViewId();

    /**
     * Searches depth first and matches tags by identity, unlike View.findViewWithTag, which uses
     * equals. Returns the first match in pre-order, or null.
     */
    public static View findViewByTagRecursive(ViewGroup parent, Displayable tag) {
        for (int i = 0, size = parent.getChildCount(); i < size; i++) {
            View child = parent.getChildAt(i);
            if (child.getTag() == tag) return child;
            if (child instanceof ViewGroup) {
                View match = findViewByTagRecursive((ViewGroup) child, tag);
                if (match != null) return match;
            }
        }
        return null;
    }

    // Like List.indexOf, but prefers the element that is the very same instance
    public static int indexOfIdentity(List<?> list, Displayable target) {
        int idx = list.indexOf(target);
        // Example: with list [b2, b], where b2 equals b but is another instance, indexOf(b) gives
        // 0. get(0) is not b, so the loop returns 1. If b were absent, the equals index 0 would be
        // returned.
        if (idx == -1 || list.get(idx) == target) {
            return idx;
        }
        int i = 0;
        for (Object item : list) {
            if (item == target) return i;
            i++;
        }
        return idx;
    }

    public final void startDragFor(View droppedView) {
        View handle = droppedView.findViewById(getListViewId());

        // The handle's x within the row is passed to the shadow builder as an offset.
        int offsetX = (int) handle.getX();
        Casa casa = getCasa();
        OffsetDragShadowBuilder shadow = new OffsetDragShadowBuilder(droppedView, offsetX);
        Object tag = droppedView.getTag();
        byte[] data = UiUtils.data;
        // Stored before startDrag because onDrag, on SDK 28 and later, falls back to pendingTag
        // when the event carries no local state. A failed start is only logged, and pendingTag
        // stays set.
        casa.pendingTag = tag;
        if (!droppedView.startDrag(null, shadow, tag, 0)) {
            DeviceLog.info(this + " started drag failed " + droppedView.getTag());
        }
    }

    @Override
    public final boolean onDrag(View target, DragEvent event) {
        Casa casa = getCasa();
        byte[] data = UiUtils.data;
        Object state;
        if (event == null) {
            state = null;
        } else {
            Object st = event.getLocalState();
            // Fall back to the tag stored when the drag was started
            if (st == null && Build.VERSION.SDK_INT >= 28) {
                st = casa.pendingTag;
            }
            state = st;
        }
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Only this action returns true, which Android requires for the view to keep
                // receiving events of this drag. Every other action, a handled drop included, ends
                // at return false.
                return true;

            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DRAG_LOCATION: {
                // Walks up to the nearest ScrollView ancestor; without one, no autoscroll happens.
                ViewParent parent = target.getParent();
                while (parent != null && !(parent instanceof ScrollView))
                    parent = parent.getParent();
                if (parent != null) {
                    ScrollView scroller = (ScrollView) parent;
                    Rect elemRect = new Rect();
                    target.getGlobalVisibleRect(elemRect);
                    Rect scrollerRect = new Rect();
                    scroller.getGlobalVisibleRect(scrollerRect);
                    // event.getY() is relative to the target view, so adding its visible top puts
                    // the position in the same coordinates as scrollerRect. Despite its name,
                    // dragX holds a vertical position.
                    int dragX = (int) event.getY() + elemRect.top;
                    // scrollGap is 50 dp in pixels. At density 2 it is 100 px, so within 100 px of
                    // either edge each location event scrolls by 100 / 8 = 12 px, using integer
                    // division.
                    int scrollGap = Math.round(50.0F * getCasa().getResources().getDisplayMetrics().density);
                    if (Math.abs(dragX - scrollerRect.top) < scrollGap) {
                        scroller.smoothScrollTo(0, scroller.getScrollY() - scrollGap / 8);
                    } else if (Math.abs(dragX - scrollerRect.bottom) < scrollGap) {
                        scroller.smoothScrollTo(0, scroller.getScrollY() + scrollGap / 8);
                    }
                }
                break;
            }
            case DragEvent.ACTION_DRAG_EXITED:
                break;
            case DragEvent.ACTION_DROP:
                // Drops are handled only when both the row and the dragged state are Displayable;
                // a drop onto itself is ignored.
                if (target.getTag() instanceof Displayable && state instanceof Displayable) {
                    Displayable targetItem = (Displayable) target.getTag();
                    Displayable dragged = (Displayable) state;
                    if (dragged == targetItem) break;
                    List strip = getItems();
                    int draggedIndex = indexOfIdentity(strip, dragged);
                    int targetIndex = indexOfIdentity(strip, targetItem);
                    boolean isConditional = false;
                    if (dragged instanceof SceneRef) {
                        SceneRef draggedRef = (SceneRef) dragged;
                        // A dragged SceneRef requires the target row to hold a SceneRef as well,
                        // or this cast throws.
                        SceneRef targetRef = (SceneRef) targetItem;
                        if (draggedRef.sceneType == SceneType.SceneTypeConditional) {
                            draggedRef.container = targetRef.container;
                            // The conditional item moves into the target's container. When the
                            // target is that container's root group and not at index 0, the insert
                            // below lands one place earlier.
                            if (targetRef.container.rootGroup == targetItem && targetIndex > 0) {
                                isConditional = true;
                            }
                        }
                    }
                    DeviceLog.info(StringFormat.format(
                            draggedIndex,
                            targetIndex,
                            "moving from ",
                            " to ",
                            " from=").append(dragged).append(" to=").append(targetItem)
                            .toString());
                    // If either item is missing from the list, the list and the views are left
                    // unchanged.
                    if (draggedIndex == -1 || targetIndex == -1) {
                        break;
                    }
                    // Example: in [A, B, C, D], dropping A (0) on C (2) removes A to give [B, C,
                    // D], then inserts at 2, giving [B, C, A, D]. Dropping D (3) on B (1) gives
                    // [A, D, B, C].
                    strip.remove(draggedIndex);
                    strip.add(targetIndex - (isConditional ? 1 : 0), dragged);
                    LinearLayout listView = getLayout();
                    if (listView != null) {
                        boolean wasPlayingSwap = false;
                        if (dragged instanceof SceneRef && ((SceneRef) dragged).sceneType == SceneType.SceneTypeConditional) {
                            wasPlayingSwap = true;
                        }
                        View movedView = listView.findViewWithTag(dragged);
                        // findViewWithTag matches by equals, so a hit whose tag is only an equal
                        // copy is searched again by identity.
                        if (movedView != null && movedView.getTag() != dragged) {
                            movedView = findViewByTagRecursive(listView, dragged);
                        }
                        View targetView = listView.findViewWithTag(targetItem);
                        if (targetView != null && targetView.getTag() != targetItem) {
                            targetView = findViewByTagRecursive(listView, targetItem);
                        }
                        // A conditional scene dropped on its container's owner goes into the view
                        // just before the target's view, at its end, when such a view exists.
                        boolean intoPlaying = wasPlayingSwap && ((SceneRef) targetItem).container.rootGroup == targetItem
                                && ((ViewGroup) targetView.getParent()).indexOfChild(targetView) > 0;
                        // Both the moved view and the target view are assumed to be found here.
                        ViewManager origParent = (ViewManager) movedView.getParent();
                        ViewGroup destParent;
                        if (intoPlaying) {
                            destParent = (ViewGroup) ((ViewGroup) targetView.getParent()).getChildAt(
                                    ((ViewGroup) targetView.getParent()).indexOfChild(targetView) - 1);
                        } else {
                            destParent = (ViewGroup) targetView.getParent();
                        }
                        int destIndex;
                        if (intoPlaying) {
                            // Appends to the end. When both views share a parent, removing the
                            // moved view shrinks the count by one: with 3 children, destIndex is
                            // 2, and after removal 2 is the end.
                            destIndex = destParent.getChildCount() - (origParent == destParent ? 1 : 0);
                        } else {
                            // Taken before removal. If the moved view sits earlier in the same
                            // parent, children [A, B, C] with A dropped on C give index 2, then
                            // [B, C] plus A at 2. This matches the list order.
                            destIndex = destParent.indexOfChild(targetView);
                        }
                        origParent.removeView(movedView);
                        destParent.addView(movedView, destIndex);
                    }
                    // Runs even when the layout is null, so the list change is always reported.
                    updateItems(strip);
                    break;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
