/*
 * Feeds pages to a ViewPager2 from one of two sources chosen by kind. Kind 0 asks a
 * TabbedPagerFragment, reached through a PayloadHolder's payload, for its page count and pages.
 * Any other kind uses the list of page suppliers of a PagerFragment, reached through a HostHolder.
 * Both methods read the same source, so each position has a page.
 */
package veldenia.ambi.pages;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import pager.HostHolder;

import java.util.function.Supplier;

public final class PageAdapter extends FragmentStateAdapter {

    public final int kind;
    public final Object source;

    public PageAdapter(Fragment fragment, Object source, int kind) {
        super(fragment);
        this.kind = kind;
        this.source = source;
    }

    @Override
    public int getItemCount() {
        switch (kind) {
            case 0 : return ((TabbedPagerFragment)((PayloadHolder)source).payload).getPageCount();
            default: return ((PagerFragment)((HostHolder)source).host).pageSuppliers.size();
        }
    }

    @Override
    public Fragment createFragment(int position) {
        switch (kind) {
            case 0: return ((TabbedPagerFragment)((PayloadHolder)source).payload).createPage(position);
            // The page is whatever the supplier at that index returns on this call.
            default: return (Fragment) ((Supplier) ((PagerFragment)((HostHolder)source).host).pageSuppliers.get(position)).get();
        }
    }
}
