package app.scheduler;

import app.log.DeviceLog;

import org.json.JSONObject;

import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.SettingsPage;
import veldenia.ambi.ui.Casa;

/**
 * Kind 2: the answer to the admin login of the settings page, applied on the UI thread. Result 8
 * with a session logs the admin in under the email given; anything else shows the login dialog
 * again.
 */
public final class ResultRunnable implements Runnable {
    public final Object target;
    public final int result;
    public final Object data;
    public final String email;
    public final int kind;

    public ResultRunnable(Object target, int result, Object data, String email, int kind) {
        this.target = target;
        this.result = result;
        this.data = data;
        this.email = email;
        this.kind = kind;
    }

    @Override
    public void run() {
        SettingsPage page = (SettingsPage) this.target;
        if (!page.isAdded()) return;
        String session = this.data instanceof JSONObject ? ((JSONObject) this.data).optString("session", null) : null;
        if (this.result == 8 && session != null) {
            Domain domain = ((Casa) page.requireActivity()).domain;
            domain.adminSession = session;
            domain.adminUsername = this.email;
            domain.saveSettings();
            page.reattach();
        } else {
            DeviceLog.info(page + " admin login failed, status=" + this.result);
            page.showAdminLoginDialog("login failed, status=" + this.result);
        }
    }
}
