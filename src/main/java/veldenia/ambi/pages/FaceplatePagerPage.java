/*
 * Base for pages hosted in a PagerFragment that step through faceplate screens with its
 * ViewPager2. Each page reads the parent's view model in onCreate and drops it in onDestroy. It
 * adds the faceplate item type and renderer to the list, and it moves the pager back or forward.
 * Stepping back from the first screen closes the whole pager instead.
 */
package veldenia.ambi.pages;

import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.enocean.items.FaceplateItem;
import veldenia.ambi.ui.main.enocean.renderer.FacePlateRenderer;
import veldenia.ambi.util.UiUtils;
import viewmodel.PageViewModel;

import java.util.Collections;
import java.util.List;

public abstract class FaceplatePagerPage extends CasaListPage {
    /**
     * Shared with the parent pager; it holds the parent's view model between onCreate and
     * onDestroy and is null outside that span.
     */
    public PageViewModel faceplateHolder;

    public void previousPage() {
        PagerFragment pager = (PagerFragment) getParentFragment();
        int index = pager.binding.viewPager.getCurrentItem();
        // At screen 0 there is no earlier screen, so the pager itself is closed and removed from
        // the back stack.
        if (index == 0) {
            UiUtils.closePage(pager.getView(), (Casa) pager.requireActivity(), pager.parentScreen);
            ((Casa) pager.requireActivity()).getSupportFragmentManager().popBackStack();
        }else {
            pager.binding.viewPager.setCurrentItem(index - 1, true);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        refreshIfVisible();
    }

    @Override
    public final void setupToolbarButtons() {
        // The toolbar is set up only once the page is resumed. onResume calls this again, so
        // a page that was not ready earlier still gets one.
        if (isResumed()) {
            super.setupToolbarButtons();
        }
    }

    public final void nextPage() {
        PagerFragment pager = (PagerFragment) getParentFragment();
        int index = pager.binding.viewPager.getCurrentItem();
        // On the last screen this does nothing; for example, with 3 suppliers and index 2, the
        // test 3 < 3 fails.
        if (index + 1 < pager.pageSuppliers.size()) {
            pager.binding.viewPager.setCurrentItem(index + 1, true);
        }
    }

    @Override
    public final List getExtraItemIds(MultiHolder holder) {
        return Collections.singletonList(holder.indexOfViewType(FaceplateItem.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageViewModel viewModel = ((PagerFragment)getParentFragment()).viewModel;
        faceplateHolder = viewModel;
    }

    @Override
    public final List getExtraRendererClasses() {
        return Collections.singletonList(FacePlateRenderer.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupToolbarButtons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        PageViewModel viewModel = null;
        faceplateHolder = viewModel;
    }
}
