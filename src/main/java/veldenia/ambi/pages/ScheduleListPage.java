/*
 * Lists the schedule events (Controller objects) as cards in a scroll view. The events come from
 * the domain's selected network or, if none is selected, from the selected group of networks.
 * Events are loaded lazily into events, and eventCount holds the count the view was built with.
 * When the count crosses between zero and non-zero, reattach() swaps between the empty layout and
 * the list layout. Users with the manager role can open and delete events, and in edit mode they
 * can drag rows into a new order. Done writes the order back to the network or networks. The page
 * listens for domain network changes from onPrepareStart until onStop.
 */
package veldenia.ambi.pages;




import model.Network2;
import app.model.SiteGroup;
import app.model.Scene;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui2.HostActivity;
import app.bluetooth.gatt.DoneCallback;
import app.bluetooth.gatt.ResultHandler;
import app.log.DeviceLog;
import app.log.DisplayUtils;
import app.model.Controller;
import app.model.KeyRole;
import app.model.SceneRef;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class ScheduleListPage extends BaseScreenFragment implements View.OnLongClickListener, Refreshable, View.OnTouchListener {
    /**
     * Null until loadEvents fills it. onStop and onDestroy clear it so the next start reloads from
     * the domain.
     */
    public ArrayList events;
    /**
     * True in reorder mode. Back and done clear it. It controls the toolbar buttons and
     * drag-handle visibility, and whether a delete stays local until Done.
     */
    public boolean editing;
    public LinearLayout eventList;
    /**
     * Drag helper for the rows. It is null while the empty layout is shown, which also blocks
     * dragging in onTouch.
     */
    public PageListHelper helper;
    /**
     * -1 means unknown; createChildView then loads the events and picks the layout from their
     * count.
     */
    public int eventCount = -1;
    /**
     * Selected network; when both selections exist, it takes precedence over siteGroup in
     * loadEvents.
     */
    public Network2 site;
    public SiteGroup siteGroup;
    public String title;
    /**
     * Row last long-pressed; the delete option acts on the event in its tag.
     */
    public View selectedView;

    @Override
    public final void onPrepareStart() {
        ((Casa) requireActivity()).domain.addListener(this);
        View view = getView();
        if (view == null) {
            return;
        }
        loadEvents();
        // Example: the view was built with 0 events and 3 now exist, so min(0,3)=0 and the page
        // resets the count and reattaches with the list layout. Going from 2 to 3 events gives min
        // 2, so the rows are rebuilt in place. A count still at -1 always takes the reattach path.
        int size = this.events.size();
        int previousCount = this.eventCount;
        this.eventCount = size;
        // Switching between the empty and the list layout: reset the count and reload.
        if (previousCount != size && Math.min(previousCount, size) <= 0) {
            this.eventCount = -1;
            reattach();
            return;
        }
        if (this.events.isEmpty()) {
            this.helper = null;
            // Empty layout: the button's text colour follows the dark style. The button is shown
            // and clickable only for managers, and its click reaches the add branch of onClick.
            UiUtils.applyEmptyIcon((Casa) requireActivity(), (ImageView) view.findViewById(R.id.empty_icon));
            Button button = (Button) view.findViewById(R.id.empty_button);
            HostActivity host = (Casa) requireActivity();
            int color = DisplayUtils.isDarkStyle() ? R.color.defaultText : R.color.primaryColor;
            button.setTextColor(host.getResources().getColor(color, null));
            if (canManageRoles()) {
                button.setOnClickListener(this);
                button.setVisibility(View.VISIBLE);
                return;
            } else {
                button.setVisibility(View.GONE);
                return;
            }
        }
        // The list layout is rebuilt from scratch: all rows are removed, then one card_event row
        // is inflated per Controller.
        this.helper = new PageListHelper(this, 2);
        this.eventList = (LinearLayout) view.findViewById(R.id.content);
        this.eventList.removeAllViews();
        Iterator it = this.events.iterator();
        while (it.hasNext()) {
            Controller controller = (Controller) it.next();
            LinearLayout linearLayout = this.eventList;
            View row = ((Casa) requireActivity()).getLayoutInflater().inflate(R.layout.card_event, null);
            ((Casa) requireActivity()).ui.updateViewTint(((ViewGroup) row.findViewById(R.id.contents)).getChildAt(0), true, false);
            TextView textView = (TextView) row.findViewById(R.id.title);
            // If the event has entries, the title joins each scene name with its level as a
            // rounded percentage. For example, levels 0.5 and 1.0 give "Evening@50%, Hall@100%". A
            // scene without text in its name shows "???". Without entries, the title reads either
            // resume-automation or events-empty.
            boolean hasEntries = !controller.getEntries().isEmpty();
            String stringRes;
            if (hasEntries) {
                Casa casa = (Casa) requireActivity();
                ArrayList entries = controller.getEntries();
                if (!entries.isEmpty()) {
                    StringBuilder builder = new StringBuilder(80);
                    for (SceneRef entry : (ArrayList<SceneRef>) entries) {
                        if (builder.length() > 0) {
                            builder.append(", ");
                        }
                        Scene scene = entry.scene;
                        if (scene != null) {
                            String name = scene.name;
                            if (UiUtils.hasText(name)) {
                                builder.append(name);
                            } else {
                                builder.append("???");
                            }
                            builder.append("@" + Math.round(entry.level * 100.0F) + "%");
                        }
                    }
                    stringRes = builder.toString();
                } else {
                    stringRes = UiUtils.getStringRes(casa, R.string.events_empty);
                }
            } else {
                stringRes = controller.isResumeAutomation() ? UiUtils.getStringRes((Casa) requireActivity(), R.string.events_resume_automation) : UiUtils.getStringRes((Casa) requireActivity(), R.string.events_empty);
            }
            textView.setText(stringRes);
            TextView textView2 = (TextView) row.findViewById(R.id.details);
            // The details text is built here. The first line has a marker character, the primary
            // level's description and its time, plus a resume-automation note when the event has
            // entries.
            StringBuilder sb = new StringBuilder();
            if (controller.primaryLevel != null) {
                sb.append((char) 8614);
                sb.append(' ');
                sb.append(controller.primaryLevel.describe());
                sb.append(' ');
                sb.append(controller.primaryLevel.timeText());
                if (hasEntries && controller.isResumeAutomation()) {
                    sb.append("  [");
                    sb.append(UiUtils.getStringRes((Casa) requireActivity(), R.string.events_resume_automation));
                    sb.append("]");
                }
                sb.append('\n');
            }
            // Events without entries show only the primary line.
            if (!hasEntries) {
                textView2.setText(sb.toString());
            } else {
                // A secondary level gets its own marked line. Failing that, a positive offset is
                // shown as a transition with minutes:seconds-style digits: offset 125 gives "
                // [2:05]". Locale.US keeps the digits ASCII.
                if (controller.secondaryLevel != null) {
                    sb.append((char) 8612);
                    sb.append(' ');
                    sb.append(controller.secondaryLevel.describe());
                    sb.append(' ');
                    sb.append(controller.secondaryLevel.timeText());
                    textView2.setText(sb.toString());
                } else {
                    if (controller.offset > 0) {
                        sb.append((char) 8612);
                        sb.append(' ');
                        sb.append(UiUtils.getStringRes((Casa) requireActivity(), R.string.events_transition));
                        sb.append(String.format(Locale.US, " [%d:%02d]", Integer.valueOf(controller.offset / 60), Integer.valueOf(controller.offset % 60)));
                    }
                    textView2.setText(sb.toString());
                }
            }
            // The Controller tag is how onClick, onLongClick, onTouch and setupToolbarButtons
            // recognise event rows.
            row.setTag(controller);
            // Click, long-click, drag and handle-touch listeners are attached only for managers,
            // so other users get read-only rows.
            if (canManageRoles()) {
                row.setOnClickListener(this);
                row.setOnLongClickListener(this);
                row.setOnDragListener(this.helper);
                row.findViewById(R.id.drag_handle).setOnTouchListener(this);
            }
            // Disabled events have their first two content children drawn at half opacity.
            if (!controller.enabled) {
                ViewGroup viewGroup2 = (LinearLayout) row.findViewById(R.id.contents);
                viewGroup2.getChildAt(0).setAlpha(0.5f);
                viewGroup2.getChildAt(1).setAlpha(0.5f);
            }
            linearLayout.addView(row);
        }
    }

    @Override
    public final void onNetworkStateChanged(Network2 src) {
        // Rebuild only when the changed network is the selected one or belongs to the selected
        // group; other networks are ignored.
        Network2 net = this.site;
        if (net == null || src != net) {
            SiteGroup site = this.siteGroup;
            if (site == null || !site.networks.contains(src)) {
                return;
            }
        }
        reattach();
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DeviceLog.debug(this + " onCreateView");
        // When the count is unknown, events are loaded here so the empty layout or the list layout
        // can be chosen before inflation.
        if (this.eventCount == -1) {
            loadEvents();
            this.eventCount = this.events.size();
        }
        ScrollView scrollView = new ScrollView((Casa) requireActivity());
        scrollView.setBackgroundColor(((Casa) requireActivity()).getResources().getColor(2131099826, null));
        if (this.eventCount == 0) {
            scrollView.addView(inflater.inflate(R.layout.page_events_empty, container, false));
        } else {
            scrollView.addView(inflater.inflate(R.layout.page_events, container, false));
        }
        // fillViewport lets the empty layout stretch to the full height of the scroll view.
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar actionBar = obtainToolbarController();
        if (actionBar != null) {
            actionBar.setTitle(this.title);
            // In edit mode the toolbar shows back, refresh and done. Outside it, only managers get
            // an edit button.
            if (this.editing) {
                Drawable backDrawable = UiUtils.getDrawable(((Casa) requireActivity()).getResources(), R.drawable.ic_back);
                Boolean bool = Boolean.TRUE;
                actionBar.showLeadingImage(backDrawable, this);
                actionBar.showTrailingImage("refresh", UiUtils.getDrawable(((Casa) requireActivity()).getResources(), R.drawable.ic_refresh), this, bool);
                actionBar.showTrailingText(UiUtils.getStringRes((Casa) requireActivity(), R.string.action_done), "done", null, this, bool);
            } else if (canManageRoles()) {
                actionBar.showTrailingText(UiUtils.getStringRes((Casa) requireActivity(), R.string.action_edit), "edit", null, this, Boolean.TRUE);
            }
        }
        LinearLayout linearLayout = this.eventList;
        if (linearLayout != null) {
            int childCount = linearLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = this.eventList.getChildAt(i);
                if (childAt.getTag() instanceof Controller) {
                    // 0 and 8 are View.VISIBLE and View.GONE: drag handles appear only while
                    // editing.
                    childAt.findViewById(R.id.drag_handle).setVisibility(this.editing ? 0 : 8);
                }
            }
        }
    }

    /**
     * The group's role is checked before the network's; with no selection the answer is false.
     */
    public final boolean canManageRoles() {
        SiteGroup site = this.siteGroup;
        if (site != null) {
            return site.getRole().includes(KeyRole.RoleManager);
        }
        Network2 net = this.site;
        if (net != null) {
            return net.hasRole(KeyRole.RoleManager);
        }
        return false;
    }

    /**
     * Does nothing once events is loaded. Otherwise it takes a fresh snapshot of the domain
     * selection: a network gives getLocalEvents, a group gives collectUnits, and no selection
     * gives an empty list.
     */
    public final void loadEvents() {
        if (this.events == null) {
            this.site = ((Casa) requireActivity()).domain.selectedNetwork;
            SiteGroup site = ((Casa) requireActivity()).domain.selectedUnits;
            this.siteGroup = site;
            Network2 net = this.site;
            if (net != null) {
                this.events = net.getLocalEvents();
            } else if (site != null) {
                this.events = site.collectUnits();
            } else {
                this.events = new ArrayList();
            }
        }
    }

    /**
     * Callback form of canManageRoles: a group answers at once, a network hands the question to
     * requireRole, and no selection answers false.
     */
    public final void checkRoleManager(DoneCallback callback) {
        SiteGroup site = this.siteGroup;
        if (site != null) {
            callback.onDone(site.getRole().includes(KeyRole.RoleManager));
            return;
        }
        Network2 net = this.site;
        if (net != null) {
            net.requireRole(KeyRole.RoleManager, callback);
        } else {
            callback.onDone(false);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Resetting both fields means a recreated view reloads its events and chooses its layout
        // again.
        this.events = null;
        this.eventCount = -1;
    }

    @Override
    public final void onStop() {
        super.onStop();
        ((Casa) requireActivity()).domain.removeListener(this);
        // Dropping the list makes the next start reload from the current domain selection.
        this.events = null;
    }

    @Override
    public final void onClick(View view) {
        DeviceLog.info(this + " onClick " + view);
        // Toolbar tags are compared by reference against the same string literals used in
        // setupToolbarButtons.
        if (view.getTag() == "back") {
            HostActivity host = (Casa) requireActivity();
            host.getSupportFragmentManager().popBackStack();
            this.editing = false;
            return;
        }
        if (view.getTag() == "edit") {
            // Entering edit mode goes through the role check with EventCallback kind 0.
            checkRoleManager(new EventCallback(this, 0));
            return;
        }
        if (view.getTag() == "done") {
            // For a single network, the new list is the site events with a positive index,
            // followed by the edited events in their on-screen order. For a group, each network's
            // list becomes its local events plus, for each edited event, the network's event with
            // the same index; indices not found are logged and skipped.
            if (this.events != null) {
                if (this.site != null) {
                    ArrayList arrayList = new ArrayList();
                    Iterator<Controller> it = this.site.getSiteEvents().iterator();
                    while (it.hasNext()) {
                        Controller next = it.next();
                        if (next.index > 0) {
                            arrayList.add(next);
                        }
                    }
                    arrayList.addAll(this.events);
                    this.site.setEvents(arrayList);
                } else {
                    SiteGroup site = this.siteGroup;
                    if (site != null) {
                        Iterator<Network2> it2 = site.networks.iterator();
                        while (it2.hasNext()) {
                            Network2 next2 = it2.next();
                            ArrayList arrayList2 = new ArrayList(next2.getLocalEvents());
                            Iterator it3 = this.events.iterator();
                            while (it3.hasNext()) {
                                Controller controller = (Controller) it3.next();
                                Controller findEntryByIndex = next2.findEvent(controller.index);
                                if (findEntryByIndex != null) {
                                    arrayList2.add(findEntryByIndex);
                                } else {
                                    DeviceLog.error(this + " onDone siteEvent=" + controller, null);
                                }
                            }
                            next2.setEvents(arrayList2);
                        }
                    }
                }
            }
            // Leaving edit mode and redrawing the toolbar hides the drag handles again.
            this.editing = false;
            setupToolbarButtons();
            return;
        }
        if (view.getTag() == "refresh") {
            // Synchronizes every network of the group, or the single network, with no callback;
            // with neither selected, nothing happens.
            SiteGroup site2 = this.siteGroup;
            if (site2 != null) {
                Iterator<Network2> it4 = site2.networks.iterator();
                while (it4.hasNext()) {
                    it4.next().synchronize(null);
                }
                return;
            }
            Network2 net = this.site;
            if (net != null) {
                net.synchronize(null);
                return;
            }
            return;
        }
        if (view.getTag() == "add" || view.getId() == R.id.empty_button) {
            // Adding needs a selection and passes through the role check with EventCallback kind
            // 1.
            if (this.site != null || this.siteGroup != null) {
                checkRoleManager(new EventCallback(this, 1));
                return;
            }
            return;
        }
        // The popup's delete option is identified by the string resource id used as its view id.
        if (view.getId() == R.string.action_delete) {
            View view2 = this.selectedView;
            if (view2 != null && (this.site != null || this.siteGroup != null) && (view2.getTag() instanceof Controller) && this.events != null) {
                Controller controller2 = (Controller) this.selectedView.getTag();
                if (canManageRoles()) {
                    // Rows are matched by a key: the index for events with a control panel,
                    // otherwise the revision. The first row whose event has the same key is
                    // removed from the list view.
                    int i = controller2.getControlPanel() != null ? controller2.index : controller2.revision;
                    LinearLayout linearLayout = this.eventList;
                    if (linearLayout != null) {
                        int childCount = linearLayout.getChildCount();
                        View matchingRow = null;
                        for (int i2 = 0; i2 < childCount; i2++) {
                            matchingRow = this.eventList.getChildAt(i2);
                            if (matchingRow.getTag() instanceof Controller) {
                                Controller controller3 = (Controller) matchingRow.getTag();
                                if ((controller3.getControlPanel() != null ? controller3.index : controller3.revision) == i) {
                                    break;
                                }
                            }
                            matchingRow = null;
                        }
                        if (matchingRow != null) {
                            this.eventList.removeView(matchingRow);
                            // Removing the last row outside edit mode switches to the empty layout
                            // right away.
                            if (this.eventList.getChildCount() == 0 && !this.editing) {
                                reattach();
                            }
                        }
                    }
                    // In edit mode the removal is only local until Done saves it. Otherwise the
                    // event is removed from its network and the list reloaded.
                    if (this.editing) {
                        this.events.remove(controller2);
                    } else {
                        controller2.requestRefresh();
                        this.events = null;
                        loadEvents();
                    }
                    // Covers both paths: an emptied local list, or an empty reload, leads to the
                    // empty layout.
                    if (this.events.isEmpty()) {
                        reattach();
                    }
                }
            }
        }
        if (view.getTag() instanceof Controller) {
            if (this.site != null || this.siteGroup != null) {
                Controller controller4 = (Controller) view.getTag();
                // Opening an event passes the role check with a ResultHandler of kind 13 that
                // carries the event.
                checkRoleManager(new ResultHandler(this, 13, controller4));
            }
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        DeviceLog.info(this + "onLongClick " + view);
        if (view.getTag() instanceof Controller) {
            // The row is remembered and marked selected so that the delete option in the anchored
            // popup knows its event.
            this.selectedView = view;
            view.setSelected(true);
            AnchoredPopupFragment popup = AnchoredPopupFragment.create((Casa) requireActivity(), null);
            popup.addOption((Casa) requireActivity(), R.string.action_delete, this);
            popup.showAnchored((Casa) requireActivity(), "Event", view, new CallbackAdapter2(17, this));
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
        return false;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        View view2 = view;
        // Action 0 is ACTION_DOWN. A drag starts only on a press on a handle while editing, for
        // managers, and when a helper exists. The method returns false in every case, so the touch
        // is still passed on.
        if (view2.getId() == R.id.drag_handle && motionEvent.getAction() == 0 && this.editing && canManageRoles() && this.helper != null) {
            // Walk up to the row that carries the event.
            while (!(view2.getTag() instanceof Controller)) {
                view2 = (View) view2.getParent();
            }
            this.helper.startDragFor(view2);
            return false;
        }
        return false;
    }

    @Override
    public final void refresh2() {
        // The help dialog lists the actions available in the current mode plus the general
        // schedule hints. The delete hint appears only for managers, and the move hint only while
        // editing.
        GridHelpDialog create = GridHelpDialog.create((Casa) requireActivity(), this.parentScreen);
        if (this.editing) {
            create.addIconRow(2131231073, R.string.status_back, UiUtils.colorFilter);
            create.addIconRow(R.drawable.ic_refresh, R.string.refresh, UiUtils.colorFilter);
            create.addTextRow(R.string.action_done, R.string.schedule_help_done);
        } else if (canManageRoles()) {
            create.addTextRow(R.string.action_edit, R.string.schedule_help_edit);
        }
        create.addIconRow(R.drawable.ic_add, R.string.schedule_button_add, UiUtils.colorFilter);
        create.addIconRow(R.drawable.ic_add, R.string.schedule_help_transition, UiUtils.colorFilter);
        create.addIconRow(R.drawable.ic_sun, R.string.schedule_help_real_sun, UiUtils.colorFilter);
        create.addIconRow(R.drawable.ic_calendar, R.string.schedule_help_dates, UiUtils.colorFilter);
        if (canManageRoles()) {
            create.addIconRow(R.drawable.ic_delete, R.string.schedule_help_delete, UiUtils.colorFilter);
        }
        if (this.editing) {
            create.addIconRow(R.drawable.ic_move, R.string.schedule_help_move, UiUtils.colorFilter);
        }
        create.show(((Casa) requireActivity()).getSupportFragmentManager(), "SchedulePageHelp");
    }
}
