/*
 * Feeds text edits from CloudSettingsPage into its form. Mode 0 stores the text as the user name
 * and any other mode stores it as the message. Each edit then refreshes the page, so the list and
 * the send button follow the new text.
 */
package veldenia.ambi.pages;

import app.recyclerview.TextChangeListener;

public final class PageTextListener implements TextChangeListener {
    public final int mode;
    public final CloudSettingsPage page;

    public PageTextListener(CloudSettingsPage page, int i) {
        this.mode = i;
        this.page = page;
    }

    @Override // app.recyclerview.TextChangeListener
    public final void onTextValue(String text) {
        int i = this.mode;
        CloudSettingsPage page = this.page;
        switch (i) {
            case 0:
                page.form.username = text;
                page.refreshIfVisible();
                break;
            default:
                page.form.message = text;
                page.refreshIfVisible();
                break;
        }
    }
}
