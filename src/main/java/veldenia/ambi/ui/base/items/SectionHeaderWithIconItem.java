/*
 * Adds no state; its protected constructor fixes caption to null and title to 0.
 */
package veldenia.ambi.ui.base.items;

public class SectionHeaderWithIconItem extends SectionHeaderItem {

    protected SectionHeaderWithIconItem() {
        super(null, 0);
    }
}
