/*
 * Builds a form for sending an invitation, with a user name field and a message area. onCreate
 * creates the FormState with an empty user name and message and a FloatBuilder made from the
 * activity's domain and cloud connector, then observes the form's live data. PageTextListener
 * writes each edit back into the form and calls refreshIfVisible. loadData then decides whether
 * the toolbar's "send" text is enabled, and onRefresh rebuilds the list. Because form is only
 * assigned in onCreate, loadData, onRefresh and onDestroy all rely on onCreate having run first.
 */
package veldenia.ambi.pages;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.actions.FloatBuilder;
import app.actions.ItemKey;
import app.messaging.FormState;
import veldenia.ambi.R;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SettingTextItem;
import veldenia.ambi.ui.base.items.TextAreaItem;
import veldenia.ambi.util.UiUtils;

import java.util.LinkedList;
import java.util.List;

public class CloudSettingsPage extends CasaListPage {
    public static final int DEFAULT_STATE = 0;
    /**
     * Null until onCreate runs. Holds the user name, the message and the builder that this page
     * and its listeners share.
     */
    public FormState form;

    @Override
    public final void setupToolbarButtons() {
        // Calls made before the fragment is resumed are dropped; onResume calls this again so the
        // toolbar is still built.
        if (isResumed()) {
            super.setupToolbarButtons();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Domain domain = ((Casa) requireActivity()).domain;
        CloudConnector cloudConnector = ((Casa) requireActivity()).cloudConnector;
        Casa casa = (Casa) requireActivity();
        FloatBuilder builder = new FloatBuilder(domain, cloudConnector);
        FormState formState = new FormState();
        formState.builder = builder;
        formState.username = "";
        formState.message = "";
        this.form = formState;
        // The fragment is the lifecycle owner, so the observer is bound to this page's lifecycle;
        // onDestroy removes it explicitly.
        formState.liveData().observe(this, new PageStateObserver(this, 0));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.form.liveData().removeObservers(this);
    }

    @Override
    public final void loadData() {
        PageActionBar toolbarController = obtainToolbarController();
        // With no toolbar controller there is nowhere to show the send action, so nothing is done.
        if (toolbarController != null) {
            String message = UiUtils.getString((Casa) requireActivity(), R.string.invitation_send);
            // The dispatcher built with code 6 and this page receives the click on the "send"
            // text.
            final ClickDispatcher dispatcher = new ClickDispatcher(6, this);
            FormState formState = this.form;
            ItemKey itemKey = (ItemKey) formState.liveData().getValue();
            boolean enabled = true;
            // Level 2 always disables sending. Otherwise, with an empty user name and message "hi"
            // the button is enabled, because an empty user name is accepted. Any user name that
            // isValidEmail rejects disables it, and so does an empty message whatever the user
            // name is.
            if (!(itemKey != null && itemKey.level == 2)) {
                String username = (String) formState.username;
                // an entered user name must be valid and the message must not be empty
                if (!TextUtils.isEmpty(username) && !UiUtils.isValidEmail(username) || TextUtils.isEmpty((String) formState.message)) {
                    enabled = false;
                }
            } else {
                enabled = false;
            }

            toolbarController.showTrailingText(message, "send", null, dispatcher, enabled);
        }
    }

    @Override
    public final void onRefresh() {
        List items;
        ItemKey itemKey = (ItemKey) this.form.liveData().getValue();
        // A null value or any level other than 2 shows the editable form; level 2 replaces the
        // whole list with a single progress item.
        if (itemKey == null || itemKey.level != 2) {
            items = new LinkedList();
            items.add(newSectionHeader());
            // Mode 0 routes this field's edits to form.username and mode 1 routes the text area's
            // edits to form.message, so each refresh redraws the fields with what was typed.
            items.add(new SettingTextItem(UiUtils.getString((Casa) requireActivity(), R.string.generic_user), UiUtils.getString((Casa) requireActivity(), R.string.invitation_username_hint), (String) this.form.username, new PageTextListener(this, 0)));
            items.add(newFooterItem(R.string.invitation_email_hint));
            items.add(newHeaderItem(R.string.invitation_message));
            items.add(new TextAreaItem(UiUtils.getString((Casa) requireActivity(), R.string.invitation_body), (String) this.form.message, new PageTextListener(this, 1)));
            items.add(newSectionFooter());
        } else {
            String str = "";
            if (((ItemKey) this.form.liveData().getValue()).level == 2) {
                str = UiUtils.getString((Casa) requireActivity(), R.string.invitation_sending);
            }
            items = newProgressItem(str);
        }
        submitItems(items);
    }

    @Override
    public final void onResume() {
        super.onResume();
        setupToolbarButtons();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Rebuilds the page each time the fragment starts, so a form state that changed while
        // stopped is shown.
        refreshIfVisible();
    }

    @Override
    public final void onClick(View view) {
        // Only a view tagged "back" reacts; any other click is ignored.
        if (view.getTag() == "back") {
            hideLoading();
        }
    }
}
