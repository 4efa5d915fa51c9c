package net;

import android.widget.ProgressBar;
import android.widget.TextView;

import app.cloud.network.ResultCallback;
import app.messaging.FormState;
import app.ui.TaskRunnable;
import veldenia.ambi.pages.SettingsPage;
import veldenia.ambi.ui.Casa;

/**
 * Answer of the app version check of the settings page. The result is shown on the UI thread:
 * the progress bar is hidden, the newest version goes to updateView and the verdict to checkView
 * (TaskRunnable kind 4).
 */
public final class VersionCheckCallback implements ResultCallback {
    public SettingsPage page;
    public ProgressBar progressBar;
    public TextView updateView;
    public TextView checkView;

    @Override
    public final void onResult(int code, Object data) {
        FormState views = new FormState(null, progressBar, updateView, checkView, page);
        Casa casa = (Casa) page.getActivity();
        if (casa == null) {
            return;
        }
        casa.runOnUiThread(new TaskRunnable(views, code, data, 4));
    }
}
