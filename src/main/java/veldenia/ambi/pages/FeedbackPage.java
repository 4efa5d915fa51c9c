/*
 * A feedback form page whose content depends on a ViewState built from the host activity's domain
 * and cloud connector. While the model's live-data state has level 1 or 2, the list shows a single
 * progress row; otherwise it shows an email field, a description area and two switches bound to
 * the model's fields. The toolbar's "send" text is enabled only outside those two levels, and only
 * when the email is valid and the description is non-empty. onCreate starts observing the live
 * data and onDestroy stops it. onStart rebuilds the list and onResume re-applies the toolbar.
 */
package veldenia.ambi.pages;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.actions.FloatBuilder;
import app.actions.ItemKey;
import app.actions.ViewState;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SettingTextItem;
import veldenia.ambi.ui.base.items.SwitchItem;
import veldenia.ambi.ui.base.items.TextAreaItem;
import veldenia.ambi.util.UiUtils;

import java.util.LinkedList;
import java.util.List;

public class FeedbackPage extends CasaListPage {
    public static final int MODE_NONE = 0;

    public ViewState feedbackModel;

    @Override
    public final void setupToolbarButtons() {
        // Calls made before the page is resumed do nothing. onResume calls this method again, so
        // the toolbar is still set up once the page is visible.
        if (this.isResumed()) {
            super.setupToolbarButtons();
        }

    }

    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Domain domain = ((Casa) this.requireActivity()).domain;
        CloudConnector connector = ((Casa) this.requireActivity()).cloudConnector;
        FloatBuilder factory = new FloatBuilder(domain, connector);
        this.feedbackModel = new ViewState(factory);
        // The observer is registered with this page as its lifecycle owner, so it only receives
        // state changes while the page is active.
        this.feedbackModel.getLiveData().observe(this, new PageStateObserver(this, 2));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removes every observer registered with this page as owner, including the one added in
        // onCreate.
        this.feedbackModel.getLiveData().removeObservers(this);
    }

    @Override
    public final void loadData() {
        PageActionBar actionBar;
        if ((actionBar = this.obtainToolbarController()) != null) {
            String sendText = UiUtils.getString((Casa) this.requireActivity(), 2131820700);
            ClickDispatcher sendListener = new ClickDispatcher(17, this);
            ViewState model = this.feedbackModel;
            // Levels 1 and 2 are the states in which onRefresh shows a progress row instead of the
            // form, so sending is disabled for both.
            ItemKey state = (ItemKey) model.getLiveData().getValue();
            boolean canSend = true;
            if (state != null && (state.level == 1 || state.level == 2)) {
                canSend = false;
            } else {
                String email = model.name;
                if (!UiUtils.isValidEmail(email) || TextUtils.isEmpty(model.description)) {
                    canSend = false;
                }
            }

            // The enabled flag is recomputed on every loadData call, so the button follows the
            // model only when this method runs again.
            actionBar.showTrailingText(sendText, "send", null, sendListener, canSend);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.setupToolbarButtons();
    }

    @Override
    public final void onClick(View view) {
        // The back button only hides the loading indicator and does no navigation here.
        if (view.getTag() == "back") {
            this.hideLoading();
        }

    }

    @Override
    public final void onRefresh() {
        ItemKey state = (ItemKey) this.feedbackModel.getLiveData().getValue();
        List items;
        if (state != null && (state.level == 1 || state.level == 2)) {
            ItemKey current = (ItemKey) this.feedbackModel.getLiveData().getValue();
            // Level 1 formats its message with the state's count, so a count of 3 is inserted into
            // the formatted string. Level 2 uses a fixed string, and any other level gives "".
            String message = current.level == 1 ? UiUtils.formatString((Casa) this.requireActivity(), 2131821059, Integer.valueOf(current.count)) : (current.level == 2 ? UiUtils.getString((Casa) this.requireActivity(), 2131821060) : "");
            items = newProgressItem(message);
            this.submitItems(items);
            return;
        }

        // Rows are added in display order: email field, visibility switch, description area, then
        // the second switch. Each has its own header or footer. The listener index (0 or 1) tells
        // the shared listener classes which field changed.
        LinkedList list = new LinkedList<>();
        items = list;
        list.add(CasaListPage.newSectionHeader());
        list.add(new SettingTextItem(UiUtils.getString((Casa) this.requireActivity(), 2131821054), UiUtils.getString((Casa) this.requireActivity(), 2131822048), this.feedbackModel.name, new TextEntryListener(this, 0)));
        list.add(this.newFooterItem(2131822258));
        list.add(CasaListPage.newSectionHeader());
        list.add(new SwitchItem(null, null, UiUtils.getString((Casa) this.requireActivity(), 2131821052), false, this.feedbackModel.visible, new SettingsCheckListener(this, 0)));
        list.add(this.newFooterItem(2131821053));
        list.add(this.newHeaderItem(2131821057));
        list.add(new TextAreaItem(UiUtils.getString((Casa) this.requireActivity(), 2131822046), this.feedbackModel.description, new TextEntryListener(this, 1)));
        list.add(CasaListPage.newSectionHeader());
        list.add(new SwitchItem(null, null, UiUtils.getString((Casa) this.requireActivity(), 2131821051), false, this.feedbackModel.selected, new SettingsCheckListener(this, 1)));
        list.add(this.newFooterItem(2131822043));
        this.submitItems(items);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Rebuilds the list each time the page starts, so it reflects the model's current state.
        this.refreshIfVisible();
    }
}
