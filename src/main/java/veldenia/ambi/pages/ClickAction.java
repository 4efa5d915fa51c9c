/*
 * Click listener for a scene group page whose fixed action code picks what happens to the page's
 * currently selected unit. Code 0 calls setUnitSelected with false, code 1 calls it with true, and
 * any other code calls confirmRemove. The third argument is false in both setUnitSelected calls.
 */
package veldenia.ambi.pages;

import android.view.View;

public final class ClickAction implements View.OnClickListener {
    public final int action;
    public final SceneGroupPage page;

    public ClickAction(SceneGroupPage scenegrouppage, int i) {
        action = i;
        page = scenegrouppage;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                page.setUnitSelected(page.getSelectedUnit(), false, false);
                break;
            case 1:
                page.setUnitSelected(page.getSelectedUnit(), true, false);
                break;
            default:
                page.confirmRemove(page.getSelectedUnit());
                break;
        }
    }
}
