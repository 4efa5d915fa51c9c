package app.result;

import app.cloud.network.ResultCallback;
import veldenia.ambi.pages.BaseScreenFragment;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

/**
 * Result of a removal sent from a page: on success (8) the page fills its views again from the
 * changed model, on any other code an alert shows messageRes with an OK button. Both run on
 * the UI thread, and nothing happens once the page has left its activity.
 */
public final class ActionResultCallback implements ResultCallback {
    public final int messageRes;
    public final BaseScreenFragment page;

    public ActionResultCallback(int messageRes, BaseScreenFragment page) {
        this.messageRes = messageRes;
        this.page = page;
    }

    @Override
    public void onResult(int status, Object data) {
        Casa casa = (Casa) page.getActivity();
        if (casa == null) {
            return;
        }
        casa.runOnUiThread(() -> {
            if (page.getActivity() == null) {
                return;
            }
            if (status == 8) {
                page.onPrepareStart();
            } else {
                UiUtils.showAlert(casa, "ActionResultAlert", -1, messageRes, 2131820677, null, -1, null);
            }
        });
    }
}
