/*
 * Copies a checkbox state into the FeedbackPage's ViewState: mode 0 writes visible and any other
 * mode writes selected. The toolbar is rebuilt only when the stored value actually changes.
 */
package veldenia.ambi.pages;

import android.widget.CompoundButton;

import app.actions.ViewState;

public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final FeedbackPage owner;

    public SettingsCheckListener(FeedbackPage page, int mode) {
            this.mode = mode;
            this.owner = page;

        }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    switch (mode) {
            case 0:
                FeedbackPage outer = owner;
                ViewState state = outer.feedbackModel;

                // An event that repeats the state already stored changes nothing and does not
                // rebuild the toolbar.
                if (isChecked != state.visible) {
                    state.visible = isChecked;
                    outer.setupToolbarButtons();
                }
                break;

            default:
                FeedbackPage page = owner;
                ViewState model = page.feedbackModel;
                if (isChecked != model.selected) {
                    model.selected = isChecked;
                    page.setupToolbarButtons();
                }

    }

    }
}
