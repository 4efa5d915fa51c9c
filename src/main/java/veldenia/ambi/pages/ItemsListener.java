package veldenia.ambi.pages;

import java.util.List;

import veldenia.ambi.ui.Casa;

/**
 * Told when a picker or selection page has new items for its caller.
 */
public interface ItemsListener {
    void onItemsChanged(Casa casa, List list);
}
