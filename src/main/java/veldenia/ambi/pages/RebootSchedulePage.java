/*
 * Page for editing a controller's scheduled reboot. loadData sets the toolbar title and a trailing
 * action tagged "done". onRefresh, which onStart triggers, builds the list from schedule: a
 * header, an enable switch, a footer, a RebootScheduleItem when enabled, and a closing footer.
 * Clicking "done" exports schedule through the activity's connector. schedule has to be set before
 * the page starts, since onRefresh reads it without a null check.
 */
package veldenia.ambi.pages;

import android.graphics.LightingColorFilter;
import android.view.View;

import app.model.ControllerStatus;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SwitchItem;
import veldenia.ambi.ui.main.gateway.items.RebootScheduleItem;
import veldenia.ambi.ui.main.gateway.renderer.RebootScheduleRenderer;
import veldenia.ambi.util.UiUtils;
import com.google.android.gms.internal.measurement.H1_2;
import app.log.DisplayUtils;
import tasks.ActionFilter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RebootSchedulePage extends CasaListPage {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Must be non-null by the time onRefresh runs, or reading appSettings throws
     * NullPointerException.
     */
    public ControllerStatus schedule;

    @Override
    public final List getExtraRendererClasses() {
        // Registers the renderer for the RebootScheduleItem rows that onRefresh may add.
        return Collections.singletonList(RebootScheduleRenderer.class);
    }

    @Override
    public final void loadData() {
        final PageActionBar controller = obtainToolbarController();
        // With no toolbar controller, the title and the done action are simply not set.
        if (controller != null) {
            Casa context = (Casa) requireActivity();
            controller.setTitle(UiUtils.getString(context, 2131822054));
            context = (Casa) requireActivity();
            // The "done" tag given here is the one onClick tests to trigger the export.
            controller.showTrailingText(UiUtils.getString(context, 2131820659), "done", null, this, Boolean.TRUE);
        }
    }

    @Override
    public final void onRefresh() {
        final List items = new LinkedList();
        items.add(CasaListPage.newSectionHeader());
        final LightingColorFilter colorFilter = DisplayUtils.getColorFilter();
        String title = UiUtils.getString((Casa) requireActivity(), 2131822068);
        Integer icon = 2131231075;
        boolean standard = DisplayUtils.isStandard();
        H1_2 appSettings = this.schedule.appSettings;
        // Missing settings count as enabled, so a schedule with no settings object shows the
        // switch on.
        boolean enable = appSettings == null || appSettings.a;
        final CheckedChangeHandler handler = new CheckedChangeHandler(this, 0);
        items.add(new SwitchItem(colorFilter, icon, title, standard, enable, handler));
        items.add(CasaListPage.newSectionFooter());
        H1_2 scheduleSettings = this.schedule.appSettings;
        // This is the same test used for enable, so the schedule row appears exactly when the
        // switch shows on.
        if (scheduleSettings == null || scheduleSettings.a) {
            // default cron: every Sunday at 23:00
            String cron = scheduleSettings != null ? scheduleSettings.i : "0 0 23 ? * SUN";
            CallbackAdapter2 callbackAdapter = new CallbackAdapter2(16, this);
            items.add(new RebootScheduleItem(cron, callbackAdapter));
        }
        items.add(CasaListPage.newSectionFooter());
        this.submitItems(items);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Rebuilding the list on each start keeps it in step with the current schedule.
        this.refreshIfVisible();
    }

    @Override
    public final void onClick(View v) {
        if (v.getTag() == "done") {
            ((Casa) requireActivity()).rigadoConnector.exportAppSettings(this.schedule, new ActionFilter(23));
            this.hideLoading();
        } else if (v.getTag() == "back") {
            // Back only hides loading; the schedule is not exported.
            this.hideLoading();
        }
    }
}
