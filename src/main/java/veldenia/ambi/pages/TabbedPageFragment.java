package veldenia.ambi.pages;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import veldenia.ambi.R;

/**
 * The "ContactPage": the contact pages as tabs (SettingsPage's feedback entry and the gateway
 * pages' support rows open it). The one tab the code names is the feedback form; the opener may
 * set currentTab before the view is made, and an index past the tabs leaves the first one shown.
 */
public class TabbedPageFragment extends TabbedPagerFragment {
    /** One tab: its title and the page it shows. */
    public static final class Tab {
        public final int titleRes;
        public final Supplier page;

        public Tab(int titleRes, Supplier page) {
            this.titleRes = titleRes;
            this.page = page;
        }
    }

    public final List tabs = new ArrayList();
    public int currentTab;

    public TabbedPageFragment() {
        this.tabs.add(new Tab(R.string.contactUs, (Supplier) FeedbackPage::new));
    }

    /**
     * Empty: the tab's page sets up the page bar and adds the help button, so the tabs add no
     * second one over the page's.
     */
    @Override
    public final void setupToolbarButtons() {
    }

    @Override
    public BaseScreenFragment createPage(int i) {
        return (BaseScreenFragment) ((Tab) this.tabs.get(i)).page.get();
    }

    @Override
    public String getPageTitle(Context context, int i) {
        return context.getString(((Tab) this.tabs.get(i)).titleRes);
    }

    @Override
    public int getPageCount() {
        return this.tabs.size();
    }

    @Override
    public int getStartPage() {
        return this.currentTab;
    }
}
