/*
 * Runs one deferred step chosen by a kind and driven by an int value, so the step can be posted
 * and carry a status code with it. Kind 0 reports a font failure code, and kind 1 moves a side
 * sheet to the given state. Kinds 2 and 3 react to the code on the settings and site privileges
 * pages. Any other kind treats the target as an UnpairPage and updates it from the code as
 * classified by ControlTypes, starting or stopping its polling timer.
 */
package app.dispatch2;

import types.ControlTypes;
import errors.ErrorLog;
import app.log.DeviceLog;
import app.tasks.DispatchTask;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import veldenia.ambi.pages.UnpairPage;
import veldenia.ambi.pages.SettingsPage;
import veldenia.ambi.pages.SitePrivilegesPage;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.util.Timer;

public final class IntActionTask implements Runnable {

    public final int kind;
    public final Object target;
    public final int value;

    /**
     * The order here is target, value, kind, which differs from ActionTask's target, kind,
     * argument.
     */
    public IntActionTask(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        int value = this.value;
        Object target = this.target;

        switch (kind) {
            case 0: {
                ((androidx.core.content.res.ResourcesCompat.FontCallback) target).onFontRetrievalFailed(value);
                return;
            }
            case 1: {
                SideSheetBehavior behavior = (SideSheetBehavior) target;

                // setState settles the sheet's view to value, or keeps the state while it has none.
                behavior.setState(value);
                return;
            }
            case 2: {
                SettingsPage page = (SettingsPage) target;

                // Only a value other than 8 shows the long toast; a value of 8 does nothing.
                if (value != 8) {
                    Casa activity = (Casa) page.requireActivity();
                    int resId = 2131822045;

                    Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 3: {
                SitePrivilegesPage page = (SitePrivilegesPage) target;

                // A value of 8 reloads the ACL with an empty string. Any other value clears
                // UiUtils.dismissable before showing the alert.
                if (value == 8) {
                    Casa activity = (Casa) page.requireActivity();
                    page.loadAcl(activity, "");
                } else {
                    UiUtils.dismissable = false;
                    Casa activity = (Casa) page.requireActivity();
                    UiUtils.showAlert(activity, "SitePrivilegesPageAlert", -1, 2131822229,
                            2131820677, null, -1, null);
                }
                return;
            }
            default: {
                UnpairPage fragment = (UnpairPage) target;

                // Classes 1, 2 and 3 have branches; any other class leaves the page unchanged.
                int stateType = ControlTypes.classify(value);

                switch (stateType) {
                    case 1: {
                        // Pairing in progress: show progress and poll every 100 ms
                        fragment.pairingState = value;
                        fragment.progressBar.setAlpha(1);
                        fragment.actionText.setVisibility(View.INVISIBLE);
                        // Repeated in-progress values reuse the running timer, so only one polling
                        // task exists at a time. timerStart records when that task began.
                        if (fragment.timer == null) {
                            fragment.timer = new Timer();
                            fragment.timeoutTask = new DispatchTask(16, fragment);
                            fragment.timerStart = System.currentTimeMillis();
                            fragment.timer.schedule(fragment.timeoutTask, 0L, 100L);
                        }
                        break;
                    }
                    case 2: {
                        fragment.onUnpaired();
                        break;
                    }
                    case 3: {
                        DeviceLog.debug("unpair failed");
                        // The failure views are updated only when pairingState is not already 3,
                        // but stopTimer runs in either case.
                        if (fragment.pairingState != 3) {
                            fragment.progressBar.setAlpha(0);
                            fragment.actionText.setEnabled(true);

                            TextView actionView = fragment.actionText;
                            Casa casa = (Casa) fragment.requireActivity();
                            int errorColorId = 2131099811;
                            ErrorLog.show(casa, errorColorId, null, actionView);

                            fragment.actionText.setVisibility(View.VISIBLE);
                            fragment.actionText.setAlpha(1);

                            TextView statusText = fragment.statusText;
                            int resId;

                            // The status text depends on whether the device's fixture reports
                            // itself as extended.
                            if (fragment.device.getFixture().isExtended()) {
                                resId = 2131822342;
                            } else {
                                resId = 2131822341;
                            }
                            statusText.setText(resId);
                        }
                        fragment.stopTimer();
                        break;
                    }
                }
                break;
            }
        }
    }
}
