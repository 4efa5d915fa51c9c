/*
 * Copies text from one of two fields into the owner's feedbackModel, index 0 into name and any
 * other into description, then calls setupToolbarButtons right after each change.
 */
package veldenia.ambi.pages;

import app.recyclerview.TextChangeListener;

public final class TextEntryListener implements TextChangeListener {
    public final int index;
    public final FeedbackPage owner;

    public TextEntryListener(FeedbackPage owner, int i) {
        this.index = i;
        this.owner = owner;
    }

    @Override
    public final void onTextValue(String text) {
        switch(this.index) {
            case 0:
                this.owner.feedbackModel.name = text;
                this.owner.setupToolbarButtons();
                return;
            default:
                this.owner.feedbackModel.description = text;
                this.owner.setupToolbarButtons();
                return;
        }
    }
}
