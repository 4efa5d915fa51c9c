package app.base;

import app.model.SiteGroup;
import app.model.UserAccount;
import veldenia.ambi.pages.SiteEditFragment;
import veldenia.ambi.pages.SiteListPage;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;

/**
 * Kind 22: opens the site editor of the site list on the site just fetched from the cloud.
 */
public final class TaggedRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object value;

    public TaggedRunnable(Object target, int kind, Object value) {
        this.target = target;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void run() {
        SiteListPage list = (SiteListPage) this.target;
        Casa casa = (Casa) list.requireActivity();
        SiteEditFragment page = (SiteEditFragment) UI.openPage(casa, "SitePage", SiteEditFragment.class, true, true, list.parentScreen, null, null);
        UserAccount user = casa.domain.user;
        page.view = null;
        page.nameField = null;
        page.descriptionField = null;
        page.changed = false;
        page.user = user;
        page.site = (SiteGroup) this.value;
        page.creating = false;
    }
}
