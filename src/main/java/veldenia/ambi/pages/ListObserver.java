/*
 * Forwards each change of an observed value to the network page as a refreshIfVisible call; both
 * action branches do the same.
 */
package veldenia.ambi.pages;

import java.util.List;

public final class ListObserver implements androidx.lifecycle.Observer {
    public final int action;
    public final NetworkPage page;

    public ListObserver(NetworkPage networkPage, int i) {
        this.action = i;
        this.page = networkPage;
    }


    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        CasaListPage casaListPage = this.page;
        int i = this.action;
        // The cast means the observed value must be a List or null, or this throws
        // ClassCastException.
        List list = (List) obj;
        switch (i) {
            case 0:
                casaListPage.refreshIfVisible();
                return;
            default:
                casaListPage.refreshIfVisible();
                return;
        }
    }
}
