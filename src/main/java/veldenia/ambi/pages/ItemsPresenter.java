/*
 * Connects an ItemSelectPage to ReorderDragListener by supplying the list view id, the
 * page_content layout, the host Casa and the page's item list. getItems returns the page's own
 * list reference rather than a copy.
 */
package veldenia.ambi.pages;

import android.view.View;
import android.widget.LinearLayout;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.List;

public final class ItemsPresenter extends ReorderDragListener {
    public final ItemSelectPage page;
    public final View view;

    public ItemsPresenter(ItemSelectPage page, View view) {
        this.page = page;
        this.view = view;
    }

    @Override
    public final int getListViewId() {
        return R.id.controls_list_view;
    }

    @Override
    public final LinearLayout getLayout() {
        return (LinearLayout) this.view.findViewById(R.id.page_content);
    }

    @Override
    public final Casa getCasa() {
        return (Casa) this.page.getHost();
    }

    @Override
    public final List getItems() {
        return this.page.items;
    }

    /**
     * Called after the items change. It does not store the list; it shows a "done" text action
     * whose clicks go to the page.
     */
    @Override
    public final void updateItems(List list) {
        PageActionBar controller = this.page.obtainToolbarController();
        if (controller != null) {
            String done_title = UiUtils.getString(getCasa(), R.string.message_done_desc);
            controller.showTrailingText(done_title, "done", null, this.page, true);
        }
    }
}
