/*
 * Edits one Controller event in a scrolling form. createChildView builds the scroll view, and
 * onPrepareStart finds its rows, fills them from the event and registers this page as click,
 * long-click and toggle listener. onClick routes each tapped view, by tag or resource id, to a
 * picker page, a flag toggle or a removal. Each edit sets dirty and calls updateDoneButton, which
 * enables the toolbar done action only when the event is complete enough. onLongClick stores
 * pendingView and shows a one-option popup whose choice comes back through onClick to clear that
 * row. Done and the reset action hand the event to resultListener and pop the back stack.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.model.SiteGroup;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.log.DeviceLog;
import app.model.Controller;
import app.model.DateTimeSchedule;
import app.model.DateType;
import app.model.EventType;
import app.model.SceneRef;
import app.model.SceneRefWrapper;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

import errors.ErrorLog;

public class EventEditPage extends BaseScreenFragment implements View.OnLongClickListener, NumberPicker.OnValueChangeListener, Refreshable {
    /**
     * Shown as the toolbar title by setupToolbarButtons.
     */
    public String title;
    public TextView startTimeView;
    public TextView endTimeView;
    public LinearLayout startRow;
    public LinearLayout endRow;
    /**
     * The event being edited in place: every change is written straight into it, and done and the
     * reset action pass this same object to resultListener.
     */
    public Controller event;
    /**
     * Set by any edit and never cleared here; updateDoneButton can enable done only while it is
     * true.
     */
    public boolean dirty;
    /**
     * The row long-pressed most recently; the clear branch of onClick reads it to decide what to
     * clear, and it is not reset afterwards.
     */
    public View pendingView;
    /**
     * Preferred source of scenes for the picker; it also decides whether the manual-control rows,
     * the matching help row and the percent labels appear.
     */
    public Network2 automation;
    /**
     * Scene source used only when automation is null.
     */
    public SiteGroup sceneSource;
    public ScrollView scrollView;
    /**
     * Receives the edited event on done or reset; may be null, in which case those actions only
     * close the page.
     */
    public ResultCallback resultListener;

    /**
     * Wraps the inflated page layout in a ScrollView that fills the viewport and keeps it in
     * scrollView. onPrepareStart, rebuildItemList and the toggle handlers find their child views
     * through that field, so they skip their work while it is null.
     */
    @Override
    public final View createChildView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Casa casa = (Casa) requireActivity();
        byte[] bArr = UiUtils.BYTES;
        ScrollView scrollView = new ScrollView(casa);
        scrollView.setBackgroundColor(casa.getResources().getColor(2131099826, null));
        scrollView.addView(layoutInflater.inflate(2131492953, viewGroup, false));
        scrollView.setFillViewport(true);
        this.scrollView = scrollView;
        return scrollView;
    }

    /**
     * Chooses a time row's text. A set schedule shows its description and time. With no schedule,
     * bool true and a positive event.offset, the offset is split into offset / 60 and offset % 60
     * for the format string; for example 90 gives 1 and 30. Otherwise the fallback string is used.
     * onPrepareStart passes false for the start row and true for the end row, so only the end row
     * can show the offset.
     */
    public final String formatTimeText(DateTimeSchedule dateTimeSchedule, Boolean bool) {
        if (dateTimeSchedule != null) {
            return dateTimeSchedule.describe() + " " + dateTimeSchedule.timeText();
        } else if (this.event.offset > 0 && bool.booleanValue()) {
            return UiUtils.formatString((Casa) requireActivity(), 2131821044, this.event.offset / 60, this.event.offset % 60);
        } else {
            return UiUtils.getString((Casa) requireActivity(), 2131821042);
        }
    }

    /**
     * Logs each click, then checks in this order: the back and done tags, the clear option from
     * the long-click popup, and finally the row ids and scene items. Every branch after the log
     * returns or ends the chain, so at most one action runs per click.
     */
    @Override
    public final void onClick(View view) {
        StringBuilder sb = new StringBuilder();
        sb.append(this);
        sb.append("onClick ");
        sb.append(view);
        DeviceLog.info(sb.toString());
        if (view.getTag() == "back") {
            Casa casa = (Casa) requireActivity();
            byte[] bArr = UiUtils.BYTES;
            casa.getSupportFragmentManager().popBackStack();
            return;
        }
        // Done reports the edited event to resultListener, if set, before popping the page; back
        // pops without reporting anything.
        if (view.getTag() == "done") {
            ResultCallback resultCallback = this.resultListener;
            if (resultCallback != null) {
                resultCallback.onResult(this.event);
            }
            Casa casa2 = (Casa) requireActivity();
            byte[] bArr2 = UiUtils.BYTES;
            casa2.getSupportFragmentManager().popBackStack();
            return;
        }
        // The popup's clear option arrives with pendingView still holding the long-pressed view.
        // The branch clears the start schedule, the end schedule together with the offset, or a
        // scene entry, depending on which view that is.
        if (view.getId() == 2131820686 && this.pendingView != null) {
            if (this.pendingView == this.startRow) {
                this.event.primaryLevel = null;
                this.startTimeView.setText(UiUtils.getString((Casa) requireActivity(), 2131821042));
                this.dirty = true;
                updateDoneButton();
                return;
            } else if (this.pendingView == this.endRow) {
                Controller controller = this.event;
                controller.secondaryLevel = null;
                // Clearing the end also sets offset to 0, so formatTimeText stops showing offset
                // text for the end row.
                controller.offset = Math.max(0, 0);
                this.endTimeView.setText(UiUtils.getString((Casa) requireActivity(), 2131821042));
                this.dirty = true;
                updateDoneButton();
                return;
            } else {
                View view2 = this.pendingView;
                // Scene item views carry their SceneRef as tag, set in rebuildItemList. After the
                // entry is removed from the event, the list is rebuilt so that its view
                // disappears.
                if (view2.getTag() instanceof SceneRef) {
                    SceneRef sceneRef = (SceneRef) this.pendingView.getTag();
                    this.event.removeEntry(sceneRef);
                    rebuildItemList();
                    this.dirty = true;
                    updateDoneButton();
                    return;
                }
            }
        }
        // Adding scenes opens the selection page. The candidate list comes from automation when it
        // is set, otherwise from sceneSource, otherwise an empty list; the choice comes back
        // through DateSelectListener kind 1.
        if (view.getId() == 2131296670) {
            ItemSelectPage itemSelectPage = (ItemSelectPage) UI.openPage((Casa) requireActivity(), "SceneSelectPage", ItemSelectPage.class, true, true, this.parentScreen, null, null);
            ArrayList list;
            Network2 network2 = this.automation;
            if (network2 != null) {
                list = network2.isDemoOrExtended(true);
            } else {
                SiteGroup site = this.sceneSource;
                if (site != null) {
                    list = site.collectScenes(true);
                } else {
                    list = new ArrayList();
                }
            }
            itemSelectPage.setItems(list, null, 1, new DateSelectListener(this, 1));
        } else if (view.getId() == 2131296687) {
            ScheduleEditPage scheduleEditPage = (ScheduleEditPage) UI.openPage((Casa) requireActivity(), "TimePage", ScheduleEditPage.class, true, true, this, view, BaseScreenFragment.rectOf(400, 500));
            // The picker starts from the current primaryLevel, and its result returns through
            // DateSelectListener kind 2.
            scheduleEditPage.setup((Casa) requireActivity(), this.event.primaryLevel, UiUtils.getString((Casa) requireActivity(), 2131821046), new DateSelectListener(this, 2), 1);
        } else if (view.getId() == 2131296684) {
            Controller controller2 = this.event;
            DateTimeSchedule dateTimeSchedule = controller2.secondaryLevel;
            // With no end schedule but a positive offset and a start schedule, a DateTypeAfter
            // schedule carrying the offset is built, so the end picker opens on the relative form
            // instead of empty.
            if (dateTimeSchedule == null && controller2.offset > 0 && controller2.primaryLevel != null) {
                dateTimeSchedule = new DateTimeSchedule((Casa) requireActivity());
                dateTimeSchedule.offset = this.event.offset;
                dateTimeSchedule.dateType = DateType.DateTypeAfter;
            }
            ScheduleEditPage scheduleEditPage2 = (ScheduleEditPage) UI.openPage((Casa) requireActivity(), "TimePage", ScheduleEditPage.class, true, true, this, view, BaseScreenFragment.rectOf(400, 500));
            Casa casa3 = (Casa) requireActivity();
            String o02 = UiUtils.getString((Casa) requireActivity(), 2131821045);
            DateSelectListener dateSelectListener = new DateSelectListener(this, 3);
            int i = 1;
            if (this.event.primaryLevel != null) {
                i = 2;
            }
            scheduleEditPage2.setup(casa3, dateTimeSchedule, o02, dateSelectListener, i);
        } else if (view.getId() == 2131296705) {
            DurationEditPage durationEditPage = (DurationEditPage) UI.openPage((Casa) requireActivity(), "IntervalPickerPage", DurationEditPage.class, true, true, this.parentScreen, null, null);
            // The interval picker starts from event.curve and reports through DateSelectListener
            // kind 4.
            durationEditPage.setup(1, UiUtils.getString((Casa) requireActivity(), 2131822311), 1, 3659, this.event.curve, false, null, new DateSelectListener(this, 4));
        } else if (view.getId() == 2131296660) {
            // Each toggle row flips its event flag, marks the page dirty and then sets the
            // ToggleButton from the event, so the button follows the stored value rather than its
            // own state.
            this.event.enabled ^= true;
            this.dirty = true;
            View view3 = this.scrollView;
            if (view3 != null) {
                ((ToggleButton) view3.findViewById(2131296662)).setChecked(this.event.enabled);
            }
            updateDoneButton();
        } else if (view.getId() == 2131296671) {
            this.event.autoResume ^= true;
            this.dirty = true;
            View view4 = this.scrollView;
            if (view4 != null) {
                ((ToggleButton) view4.findViewById(2131296675)).setChecked(this.event.autoResume);
            }
            updateDoneButton();
        } else if (view.getId() == 2131296677) {
            Controller controller3 = this.event;
            // resumeAutomation is stored in the settings JSON as 1 or 0, the inverse of the
            // current isResumeAutomation(). For example, currently on stores 0. settings is
            // created first when null so that putJson has an object to write into.
            int z = !controller3.isResumeAutomation() ? 1 : 0;
            byte[] bArr3 = UiUtils.BYTES;
            Integer valueOf = Integer.valueOf(z);
            if (controller3.settings == null) {
                controller3.settings = new JSONObject();
            }
            UiUtils.putJson(controller3.settings, "resumeAutomation", valueOf);
            this.dirty = true;
            View view5 = this.scrollView;
            if (view5 != null) {
                ((ToggleButton) view5.findViewById(2131296680)).setChecked(this.event.isResumeAutomation());
            }
            updateDoneButton();
        } else if (view.getTag() instanceof SceneRef) {
            // A tap on a scene item opens level controls unless showNetworkUpgradeIfNeeded takes
            // the tap. The level before editing is captured and passed to ValueChangeListener
            // together with the ref and its view.
            if (!UI.showNetworkUpgradeIfNeeded((Casa) requireActivity(), this.automation, this, view, 5)) {
                SceneRef sceneRef2 = (SceneRef) view.getTag();
                float level = sceneRef2.level;
                SceneRefWrapper sceneRefWrapper = new SceneRefWrapper(sceneRef2);
                ((Casa) requireActivity()).ui.showControls(sceneRefWrapper, 1, new ValueChangeListener(this, level, sceneRef2, view));
            }
        } else if (view.getId() == 2131296659) {
            // The reset action sets revision to 0, reports the event like done and closes the
            // page. onPrepareStart makes it clickable only when revision is non-zero.
            Controller controller4 = this.event;
            controller4.revision = 0;
            ResultCallback resultCallback2 = this.resultListener;
            if (resultCallback2 != null) {
                resultCallback2.onResult(controller4);
            }
            Casa casa4 = (Casa) requireActivity();
            byte[] bArr4 = UiUtils.BYTES;
            casa4.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Only the end row, the start row and scene items get the popup. Their view is remembered in
     * pendingView and marked selected, and the popup's single option uses the id that onClick
     * tests, with this page as its listener. Returning false for any other view leaves the long
     * press unconsumed.
     */
    @Override
    public final boolean onLongClick(View view) {
        if (view.getId() == 2131296684 || view.getId() == 2131296687 || (view.getTag() instanceof SceneRef)) {
            this.pendingView = view;
            view.setSelected(true);
            AnchoredPopupFragment anchoredPopupFragment = AnchoredPopupFragment.create((Casa) requireActivity(), null);
            anchoredPopupFragment.addOption((Casa) requireActivity(), 2131820686, this);
            anchoredPopupFragment.showAnchored((Casa) requireActivity(), "Time", view, new DateSelectListener(this, 0));
            return true;
        }
        return false;
    }

    /**
     * Does nothing until createChildView has set scrollView. The start and end rows get both
     * listeners and carry their schedule as tag; because that tag is never a SceneRef, those rows
     * do not reach the scene branches of onClick.
     */
    @Override
    public final void onPrepareStart() {
        if (this.scrollView == null) {
            return;
        }
        ((TextView) this.scrollView.findViewById(2131296670)).setOnClickListener(this);
        LinearLayout linearLayout = (LinearLayout) this.scrollView.findViewById(2131296687);
        this.startRow = linearLayout;
        linearLayout.setOnClickListener(this);
        this.startRow.setOnLongClickListener(this);
        this.startRow.setTag(this.event.primaryLevel);
        TextView textView = (TextView) this.scrollView.findViewById(2131296688);
        this.startTimeView = textView;
        textView.setText(formatTimeText(this.event.primaryLevel, Boolean.FALSE));
        LinearLayout linearLayout2 = (LinearLayout) this.scrollView.findViewById(2131296684);
        this.endRow = linearLayout2;
        linearLayout2.setOnClickListener(this);
        this.endRow.setOnLongClickListener(this);
        this.endRow.setTag(this.event.secondaryLevel);
        TextView textView2 = (TextView) this.scrollView.findViewById(2131296685);
        this.endTimeView = textView2;
        Boolean bool = Boolean.TRUE;
        textView2.setText(formatTimeText(this.event.secondaryLevel, bool));
        rebuildItemList();
        ((TextView) this.scrollView.findViewById(2131296703)).setText(UiUtils.formatInterval(null, this.event.curve));
        this.scrollView.findViewById(2131296705).setOnClickListener(this);
        View findViewById = this.scrollView.findViewById(2131296660);
        findViewById.setOnClickListener(this);
        ToggleButton toggleButton = (ToggleButton) this.scrollView.findViewById(2131296662);
        toggleButton.setChecked(this.event.enabled);
        toggleButton.setOnCheckedChangeListener(new CheckChangeListener(this, findViewById, 0));
        View findViewById2 = this.scrollView.findViewById(2131296672);
        Network2 network2 = this.automation;
        // The manual-control rows stay hidden unless the network has manual control enabled.
        if (network2 == null || !network2.isManualControlEnabled()) {
            findViewById2.setVisibility(View.GONE);
        } else {
            findViewById2.setVisibility(View.VISIBLE);
            View findViewById3 = findViewById2.findViewById(2131296671);
            findViewById3.setOnClickListener(this);
            ToggleButton toggleButton2 = (ToggleButton) findViewById2.findViewById(2131296675);
            toggleButton2.setChecked(this.event.autoResume);
            toggleButton2.setOnCheckedChangeListener(new CheckChangeListener(this, findViewById3, 1));
            View findViewById4 = findViewById2.findViewById(2131296677);
            findViewById4.setOnClickListener(this);
            ToggleButton toggleButton3 = (ToggleButton) findViewById2.findViewById(2131296680);
            toggleButton3.setChecked(this.event.isResumeAutomation());
            toggleButton3.setOnCheckedChangeListener(new CheckChangeListener(this, findViewById4, 2));
        }
        // Five more ids fill slots 3 to 7 after the three fixed lookups, so all eight views are
        // tinted in one applyTintToAll call. The manual-control views are included even when their
        // group is hidden.
        int[] iArr = {2131296670, 2131296669, 2131296668, 2131296706, 2131296659};
        View[] viewArr = new View[8];
        viewArr[0] = this.scrollView.findViewById(2131296661);
        viewArr[1] = this.scrollView.findViewById(2131296674);
        viewArr[2] = this.scrollView.findViewById(2131296679);
        for (int i = 3; i < 8; i++) {
            viewArr[i] = this.scrollView.findViewById(iArr[i - 3]);
        }
        ((Casa) requireActivity()).ui.applyTintToAll(viewArr, true, false);
        View findViewById5 = this.scrollView.findViewById(2131296659);
        // The reset row's visibility follows revision != 0, and it only gets a click listener in
        // that same case.
        MorePage.setSiblingsVisible(1, findViewById5, this.event.revision != 0);
        if (this.event.revision != 0) {
            findViewById5.setOnClickListener(this);
        }
    }

    /**
     * Any picker change only marks the page dirty and re-evaluates done; the old and new values
     * are not read.
     */
    @Override
    public final void onValueChange(NumberPicker numberPicker, int i, int i6) {
        this.dirty = true;
        updateDoneButton();
    }

    /**
     * Builds and shows a help dialog of text and icon legends. The manual-control icon row appears
     * only under the same condition that shows the manual-control rows in onPrepareStart.
     */
    @Override
    public final void refresh2() {
        GridHelpDialog create = GridHelpDialog.create((Casa) requireActivity(), this.parentScreen);
        create.addTextRow(2131820638, 2131821200);
        create.addTextRow(2131820659, 2131821202);
        LightingColorFilter lightingColorFilter = UiUtils.ICON_FILTER;
        create.addIconRow(2131231122, 2131821203, lightingColorFilter);
        create.addIconRow(2131231092, 2131821201, lightingColorFilter);
        create.addIconRow(2131230999, 2131821209, lightingColorFilter);
        create.addIconRow(2131231000, 2131821208, lightingColorFilter);
        create.addIconRow(2131231044, 2131821207, lightingColorFilter);
        create.addIconRow(2131231121, 2131821204, lightingColorFilter);
        Network2 network2 = this.automation;
        if (network2 != null && network2.isManualControlEnabled()) {
            create.addIconRow(2131231076, 2131821205, lightingColorFilter);
        }
        create.show(((Casa) requireActivity()).getSupportFragmentManager(), "EventPageHelp");
    }

    /**
     * Sets the title and re-evaluates the done button each time the toolbar is set up, so its
     * enabled state matches the current dirty state.
     */
    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar obtainToolbarController = obtainToolbarController();
        if (obtainToolbarController != null) {
            obtainToolbarController.setTitle(this.title);
        }
        updateDoneButton();
    }

    /**
     * Done is enabled only after an edit. A control event needs a start or end schedule, plus
     * either at least one entry or, with no entries, a start schedule with resume automation on.
     * Any other event needs at least one entry and a start or end schedule; for example, dirty
     * with one scene and only an end schedule enables it.
     */
    public final void updateDoneButton() {
        ArrayList entries = this.event.getEntries();
        Controller controller = this.event;
        boolean z = false;
        if (controller.eventType == EventType.EventTypeControl) {
            if (this.dirty && (controller.primaryLevel != null || controller.secondaryLevel != null)) {
                if (entries.isEmpty()) {
                    Controller controller2 = this.event;
                    if (controller2.primaryLevel != null && controller2.isResumeAutomation()) {
                        z = true;
                    }
                } else {
                    z = true;
                }
            }
        } else if (this.dirty && !entries.isEmpty()) {
            Controller controller3 = this.event;
            DateTimeSchedule primaryLevel = controller3.primaryLevel;
            if (primaryLevel != null || controller3.secondaryLevel != null || primaryLevel != null && controller3.offset > 0) {
                z = true;
            }
        }
        PageActionBar obtainToolbarController = obtainToolbarController();
        if (obtainToolbarController != null) {
            obtainToolbarController.showTrailingText(UiUtils.getString((Casa) requireActivity(), 2131820659), "done", null, this, z);
        }
    }

    /**
     * Clears the list and builds it again from event.getEntries(), skipping refs whose scene is
     * null. Each item view is tagged with its SceneRef, which onClick and onLongClick rely on. A
     * second pass over the children fills the percent label of every view that has such a tag.
     */
    public final void rebuildItemList() {
        View view = this.scrollView;
        if (view == null) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view.findViewById(2131296681);
        viewGroup.removeAllViews();
        Iterator it = this.event.getEntries().iterator();
        while (it.hasNext()) {
            SceneRef sceneRef = (SceneRef) it.next();
            if (sceneRef.scene != null) {
                View createItemView = ItemSelectPage.createItemView((Casa) requireActivity(), sceneRef.scene, this, true);
                createItemView.setTag(sceneRef);
                createItemView.setOnLongClickListener(this);
                Casa casa = (Casa) requireActivity();
                byte[] bArr = UiUtils.BYTES;
                Drawable q = ErrorLog.getDrawable(2131230998, casa);
                ImageView imageView = (ImageView) createItemView.findViewById(2131297452);
                imageView.setImageDrawable(q);
                imageView.setAdjustViewBounds(true);
                imageView.setVisibility(View.VISIBLE);
                viewGroup.addView(createItemView);
            }
        }
        int childCount = viewGroup.getChildCount();
        for (int i6 = 0; i6 < childCount; i6++) {
            View childAt = viewGroup.getChildAt(i6);
            TextView textView = (TextView) childAt.findViewById(2131297453);
            Object tag = childAt.getTag();
            if (tag instanceof SceneRef && textView != null) {
                setPercentText((SceneRef) tag, textView);
            }
        }
    }

    /**
     * Shows the level as a rounded percentage: level 0.456 becomes 45.6, which rounds to 46%. A
     * network with protocolVersion below 5 gets an empty label; with no automation network the
     * percentage is always shown.
     */
    public final void setPercentText(SceneRef sceneRef, TextView textView) {
        Network2 network2 = this.automation;
        if (network2 != null && network2.protocolVersion < 5) {
            textView.setText("");
            return;
        }
        Locale locale = Locale.US;
        textView.setText(Math.round(sceneRef.level * 100.0f) + "%");
    }
}
