/*
 * Observer shared by three list pages, with kind choosing how the target page is cast and updated.
 * Kind 0 treats the target as CloudSettingsPage, kind 1 as DeviceSelectionPage, and any other kind
 * as FeedbackPage. The settings and feedback cases read an ItemKey whose level ordinal picks the
 * message to show, and a null value is ignored. The target must really be the subclass that kind
 * names, or the cast throws ClassCastException.
 */
package veldenia.ambi.pages;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import app.actions.ItemKey;
import app.actions.ViewState;
import types.ControlTypes;

import java.util.List;

public final class PageStateObserver implements Observer {

    public final int kind;
    public final CasaListPage target;

    public PageStateObserver(CasaListPage target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object v) {
        CasaListPage fragment = this.target;
        // kind selects which page this observer updates
        switch (kind) {
            case 0:
                ItemKey casaItem = (ItemKey) v;
                CloudSettingsPage settings = (CloudSettingsPage) fragment;
                settings.getClass();
                // A null item skips both the message and the refresh.
                if (casaItem != null) {
                    switch (ControlTypes.ordinalOf(casaItem.level)) {
                        // For ordinal 2, a non-empty label is shown as is. Otherwise a fixed
                        // message is shown and the form's username and message are emptied.
                        case 2:
                            final String name = casaItem.label;
                            if (!TextUtils.isEmpty(name)) {
                                settings.showMessage(name);
                            } else {
                                settings.showMessageRes(2131822047);
                                settings.form.username = "";
                                settings.form.message = "";
                            }
                            break;
                        // Case 3 is last, so it needs no break. Any ordinal other than 2 or 3
                        // shows no message and goes straight to the refresh.
                        case 3:
                            settings.showMessageRes(2131821056);
                    }
                    // The refresh runs for every non-null item, whatever its level.
                    settings.refreshIfVisible();
                }
                break;
            case 1:
                // The list's contents are not read; any change only triggers a refresh of the
                // selection page.
                List list = (List) v;
                ((DeviceSelectionPage) fragment).refreshIfVisible();
                break;
            // This branch covers every kind other than 0 and 1.
            default:
                ItemKey feedbackItem = (ItemKey) v;
                FeedbackPage feedback = (FeedbackPage) fragment;
                feedback.getClass();
                if (feedbackItem != null) {
                    switch (ControlTypes.ordinalOf(feedbackItem.level)) {
                        case 2:
                            final String name = feedbackItem.label;
                            if (!TextUtils.isEmpty(name)) {
                                feedback.showMessage(name);
                            } else {
                                feedback.showMessageRes(2131822047);
                                // Unlike the settings case, the feedback model is also reset to
                                // visible and unselected, besides having its text cleared.
                                ViewState model = feedback.feedbackModel;
                                model.name = "";
                                model.description = "";
                                model.visible = true;
                                model.selected = false;
                            }
                            break;
                        case 3:
                            feedback.showMessageRes(2131822045);
                    }
                    // As in case 0, this refresh runs for every non-null item.
                    feedback.refreshIfVisible();
                }
        }
    }
}
