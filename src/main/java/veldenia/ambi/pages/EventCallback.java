/*
 * Acts on the outcome of a ScheduleListPage request, chosen by actionKind. For kind 0, a true
 * result puts the page into editing and rebuilds its toolbar buttons. For any other kind, a true
 * result reloads the events and opens an EventEditPage for a new event. It builds a controller for
 * the page's site group, or for the site when there is no group, and gives it start and end times.
 * It then hands the opened page the controller's owner, control panel and a copy. A false result
 * changes nothing for either kind.
 */
package veldenia.ambi.pages;

import app.bluetooth.gatt.DoneCallback;
import app.model.Controller;
import app.model.DateTimeSchedule;
import app.model.DateType;
import app.model.RootNode;
import app.model.SiteGroup;
import app.model.TimeType;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import tasks.ActionFilter;

public final class EventCallback implements DoneCallback {
    public final int actionKind;
    public final ScheduleListPage page;

    public EventCallback(ScheduleListPage page, int actionKind) {
        this.actionKind = actionKind;
        this.page = page;
    }

    @Override
    public final void onDone(boolean result) {
        switch(this.actionKind) {
            case 0:
                ScheduleListPage page = this.page;
                if(result) {
                    page.editing = true;
                    page.setupToolbarButtons();
                }
                break;
            default:
                page = this.page;
                if (result) {
                    page.loadEvents();
                    SiteGroup siteGroup = page.siteGroup;
                    Controller controller;
                    if (siteGroup != null) {
                        controller = new RootNode(siteGroup);
                    } else {
                        controller = new Controller(page.site);
                    }

                    // Default schedule: every weekday, from 9:00 to 21:00
                    DateTimeSchedule startTime = new DateTimeSchedule((Casa) page.requireActivity());
                    DateType dateType = startTime.dateType = DateType.DateTypeWeekdays;
                    startTime.weekdays = 127;
                    TimeType timeType = startTime.timeType = TimeType.TimeTypeHourMinute;
                    startTime.hour = 9;
                    startTime.minute = 0;
                    controller.primaryLevel = startTime;

                    DateTimeSchedule endTime = new DateTimeSchedule((Casa) page.requireActivity());
                    // The end time reuses the start's date type, weekday set and time type; only
                    // the hour differs.
                    endTime.dateType = dateType;
                    endTime.weekdays = 127;
                    endTime.timeType = timeType;
                    endTime.hour = 21;
                    endTime.minute = 0;
                    controller.secondaryLevel = endTime;

                    // The result is cast straight to EventEditPage, so openPage must return an
                    // instance of the class passed in.
                    EventEditPage fragment = (EventEditPage) UI.openPage(
                            (Casa) page.requireActivity(),
                            "EventPage",
                            EventEditPage.class,
                            true,
                            true,
                            page.parentScreen,
                            null,
                            null);

                    String title = UiUtils.getString((Casa) page.requireActivity(), 2131821043);
                    ActionFilter actionHandler = new ActionFilter(26);

                    // Configure fragment with the prepared Controller
                    fragment.title = title;
                    // The owner, control panel and copy are read only after primaryLevel and
                    // secondaryLevel are set, so all of them are taken with both times in place.
                    fragment.automation = controller.owner;
                    fragment.sceneSource = controller.getControlPanel();
                    fragment.resultListener = actionHandler;
                    fragment.event = controller.copy();
                } else {
                    page.getClass();
                }
        }

    }
}
