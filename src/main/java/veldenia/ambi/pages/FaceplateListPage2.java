/*
 * Shows the faceplate items held in the shared faceplateHolder as a list page. onCreate ties three
 * observers to the holder's items, tag info and faceplate data. onRefresh turns the current item
 * list into what the list shows, or a single progress item while the list is empty. onDestroy
 * detaches the observers before the base class tears down.
 */
package veldenia.ambi.pages;

import android.os.Bundle;
import android.view.View;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.enocean.items.FaceplateItem;
import veldenia.ambi.util.UiUtils;

import java.util.LinkedList;
import java.util.List;

public class FaceplateListPage2 extends FaceplatePagerPage {
    /**
     * Assigned 0 in the static block below and not changed anywhere in this class.
     */
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Observers are bound to this page. onDestroy must remove all three, or updates reach a page that
        // is no longer shown.
        super.onCreate(savedInstanceState);
        this.faceplateHolder.items().observe(this, new LiveDataObserver(this, 0));
        this.faceplateHolder.getTagInfo().observe(this, new LiveDataObserver(this, 1));
        this.faceplateHolder.faceplateData().observe(this, new LiveDataObserver(this, 2));
    }

    @Override
    public final void onDestroy() {
        // Observers are removed before super.onDestroy runs.
        this.faceplateHolder.items().removeObservers(this);
        this.faceplateHolder.getTagInfo().removeObservers(this);
        this.faceplateHolder.faceplateData().removeObservers(this);
        super.onDestroy();
    }

    @Override
    public final void onRefresh() {
        // Reads the holder's current item list directly instead of waiting for an observer
        // callback, so the list shown matches whatever the holder has right now.
        List list = (List) this.faceplateHolder.items().getValue();
        if (!list.isEmpty()) {
            LinkedList items = new LinkedList<>();
            for (FaceplateItem item : (List<FaceplateItem>) list) {
                // Each item gets a new CallbackAdapter2 with code 7 bound to this page, so its
                // events come back here. The objects are the holder's own items, changed in place,
                // not copies.
                item.listener = new CallbackAdapter2(7, this);
                items.add(item);
            }

            submitItems(items);
        } else {
            // An empty list shows one progress item with empty text in place of the faceplates.
            submitItems(newProgressItem(""));
        }
    }

    @Override
    public final void loadData() {
        PageActionBar tb = this.obtainToolbarController();
        if (tb != null) {
            tb.setTitle(UiUtils.getString((Casa) this.requireActivity(), R.string.faceplate_page_title));
        }

    }

    @Override
    public final void onClick(View v) {
        Object tag = v.getTag();
        // The back tag returns to the previous page of the pager.
        if (tag == "back") {
            this.previousPage();
        }
    }
}
