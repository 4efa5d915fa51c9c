/*
 * Wraps a SceneRef so that every level change also marks the owning DurationEditPage as changed
 * and shows a done text action in its toolbar.
 */
package veldenia.ambi.pages;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.model.SceneRef;
import app.model.SceneRefWrapper;

public final class GatewayProgressCallback extends SceneRefWrapper {
    public final DurationEditPage page;

    public GatewayProgressCallback(DurationEditPage durationEditPage, SceneRef wrapped) {
        super(wrapped);
        this.page = durationEditPage;
    }

    @Override
    public final void setLevel(float f) {
        // The wrapped reference is updated first; the toolbar step is skipped when there is no
        // action bar, but changed is set in every case.
        super.setLevel(f);
        DurationEditPage durationEditPage = this.page;
        PageActionBar actionBar = durationEditPage.obtainToolbarController();
        if (actionBar != null) {
            String string = UiUtils.getString((Casa) durationEditPage.requireActivity(), 2131820659);
            Boolean bool = Boolean.TRUE;
            actionBar.showTrailingText(string, "done", null, durationEditPage, bool);
        }
        durationEditPage.changed = true;
    }
}
