/*
 * Receives results for an EventEditPage through several callback interfaces. Each writes the
 * result into page.event, sets dirty and refreshes the done button. onResult branches on kind:
 * kind 2 stores the start schedule and any other kind stores the end. onItemsChanged adds a chosen
 * scene, onSceneCreated stores a curve, and onDismiss clears the highlighted view.
 */
package veldenia.ambi.pages;


import app.model.Scene;
import android.view.View;

import app.log.DeviceLog;
import app.model.DateTimeSchedule;
import app.model.DateType;
import app.model.SceneRef;

import veldenia.ambi.ui.Casa;

import java.util.List;

public final class DateSelectListener implements OnDismissCallback, ItemsListener, ItemCallback, SceneCreateCallback {

    public final int kind;
    public final EventEditPage owner;

    public DateSelectListener(EventEditPage page, int kind) {
        super();
        this.kind = kind;
        this.owner = page;
    }

    @Override
    public void onResult(DateTimeSchedule schedule) {
        switch (kind) {
            // Kind 2 handles the start time; a null schedule leaves the event unchanged.
            case 2: {
                EventEditPage page2 = owner;
                if (schedule != null) {
                    page2.event.primaryLevel = schedule;
                    page2.dirty = true;
                    CharSequence schedNice = page2.formatTimeText(schedule, false);
                    page2.startTimeView.setText(schedNice);
                    page2.updateDoneButton();
                }
                break;
            }
            default: {
                EventEditPage page2 = owner;
                DeviceLog.info("done end time " + schedule);
                if (schedule != null) {
                    // An "after" schedule describes the end as an offset, so any absolute end is
                    // dropped and the offset is kept with negatives clamped, for example -5
                    // becomes 0. Any other type becomes the absolute end and the offset resets to
                    // 0.
                    if (schedule.dateType == DateType.DateTypeAfter) {
                        page2.event.secondaryLevel = null;
                        page2.event.offset = Math.max(schedule.offset, 0);
                        DeviceLog.info("set duration " + schedule.offset);
                    } else {
                        page2.event.secondaryLevel = schedule;
                        page2.event.offset = Math.max(0, 0);
                        DeviceLog.info("duration 0");
                    }
                    page2.dirty = true;
                    DateTimeSchedule endTime = page2.event.secondaryLevel;
                    // In the offset case secondaryLevel is null, so the end-time label keeps its
                    // old text.
                    if (endTime != null) {
                        CharSequence schedNice = page2.formatTimeText(endTime, true);
                        page2.endTimeView.setText(schedNice);
                    }
                    page2.updateDoneButton();
                }
            }
        }
    }

    @Override
    public void onItemsChanged(Casa ctx, List items) {
        EventEditPage page = owner;
        // Only the first item is used; an empty list changes nothing.
        boolean isNotEmpty = !items.isEmpty();
        if (isNotEmpty) {
            Scene scene = (Scene)items.get(0);
            if (scene != null) {
                SceneRef ws = new SceneRef(ctx, scene);
                // When addEntry returns false, the list, the dirty flag and the done button are
                // left as they were.
                boolean wasAdded = page.event.addEntry(ws);
                if (wasAdded) {
                    page.rebuildItemList();
                    page.dirty = true;
                    page.updateDoneButton();
                }
            }

        }
    }

    @Override
    public void onSceneCreated(int curve, Casa ctx) {
        EventEditPage page = owner;
        page.event.curve = curve;
        page.dirty = true;
        page.updateDoneButton();
    }

    @Override
    public void onDismiss() {
        EventEditPage page = owner;
        View pendingView = page.pendingView;
        // The view highlighted while the dialog was open is deselected and forgotten once it
        // closes.
        if (pendingView != null) {
            pendingView.setSelected(false);
            page.pendingView = null;
        }
    }
}
