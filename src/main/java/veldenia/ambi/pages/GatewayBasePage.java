/*
 * Shared base for gateway list pages: it registers four activity-result launchers when created,
 * builds one-item empty-state lists for different situations, and shows dialogs through UiUtils.
 * The empty-state builders all use the same icon and background colour and differ in their texts
 * and in the kind passed to SettingsClickListener for the action. Subclasses may override the
 * no-op connection and scan hooks, and the page reports two extra renderer classes for its list
 * items.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.EmptyListItem;
import veldenia.ambi.ui.main.gateway.renderer.ControlDeviceRenderer;
import veldenia.ambi.ui.main.gateway.renderer.NearbyGatewayRenderer;
import veldenia.ambi.util.UiUtils;
import app.log.SoftInputDialogFragment;
import app.ui.dialog.ShapedDialogBuilder;
import spans.ClickSpan;
import spans.TextSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class GatewayBasePage extends CasaListPage {
    public static final int INITIAL_STATE;
    public Network2 gatewayState;
    /**
     * Each launcher is assigned in onCreate and stays null until then.
     */
    public androidx.activity.result.ActivityResultLauncher enableBluetoothLauncher;
    public androidx.activity.result.ActivityResultLauncher locationPermissionLauncher;
    public androidx.activity.result.ActivityResultLauncher wifiSettingsLauncher;
    public androidx.activity.result.ActivityResultLauncher nearbyDevicesLauncher;

    static {
        INITIAL_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first; the launchers are registered during creation, before the
        // fragment starts, as the AndroidX result API requires.
        super.onCreate(savedInstanceState);
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult arg0 = new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult();
        // Each ActivityResultHandler gets this page plus its own index from 0 to 3, one per
        // launcher.
        enableBluetoothLauncher = registerForActivityResult(arg0, new ActivityResultHandler(this, 0));
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult arg02 = new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult();
        locationPermissionLauncher = registerForActivityResult(arg02, new ActivityResultHandler(this, 1));
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult arg03 = new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult();
        wifiSettingsLauncher = registerForActivityResult(arg03, new ActivityResultHandler(this, 2));
        androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions arg04 = new androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions();
        // The last launcher requests several permissions at once instead of starting an activity.
        nearbyDevicesLauncher = registerForActivityResult(arg04, new ActivityResultHandler(this, 3));
    }

    @Override
    public final List getExtraRendererClasses() {
        return Arrays.asList(new Class[]{ControlDeviceRenderer.class, NearbyGatewayRenderer.class});
    }

    /**
     * Builds the dialog with UiUtils and shows it as a fragment tagged gatewayDialog; a non-null
     * anchor becomes the dialog's custom view, and the shown fragment is returned to the caller.
     */
    public final SoftInputDialogFragment showGatewayDialog(String title, String message, View anchor, int positiveButtonLabel, DialogInterface.OnClickListener listener) {
        ShapedDialogBuilder builder = UiUtils.buildDialog((Casa) requireActivity(), -1, title, -1, message, positiveButtonLabel, listener, 2131820638, null);
        if (anchor != null) {
            builder.setView(anchor);
        }
        SoftInputDialogFragment dlg = UiUtils.showFragmentDialog((Casa) requireActivity(), "gatewayDialog", builder, true);
        return dlg;
    }

    public final void showGatewayMessage(String title, String message, View view, DialogInterface.OnClickListener listener) {
        // Same as showGatewayDialog with a fixed positive button label.
        this.showGatewayDialog(title, message, view, 2131820677, listener);
    }

    /**
     * Returns an immutable single-item list whose empty item shows only the given message, with no
     * spans and no action listener.
     */
    public final List buildEmptyListWithMessage(String message) {
        Casa activity = (Casa) requireActivity();
        byte[] bArr = UiUtils.KEYS;
        Drawable drawable = UiUtils.loadDrawable(activity.getResources(), 2131230952);
        int backgroundColor = ((Casa) requireActivity()).getResources().getColor(2131099820, null);
        ArrayList emptyList = new ArrayList();
        return Collections.singletonList(new EmptyListItem(drawable, backgroundColor, message, emptyList, null, null));
    }

    /**
     * Like the message-only variant, but with a title, a message and a kind-1
     * SettingsClickListener as its action.
     */
    public final List buildEmptyListWithSettingsAction() {
        Casa activity = (Casa) requireActivity();
        byte[] bArr = UiUtils.KEYS;
        Drawable drawable = UiUtils.loadDrawable(activity.getResources(), 2131230952);
        int backgroundColor = ((Casa) requireActivity()).getResources().getColor(2131099820, null);
        String buttonTitle = UiUtils.getString((Casa) requireActivity(), 2131821581);
        String message = UiUtils.getString((Casa) requireActivity(), 2131821580);
        ArrayList emptyList = new ArrayList();
        SettingsClickListener clickListener = new SettingsClickListener(this, 1);
        return Collections.singletonList(new EmptyListItem(drawable, backgroundColor, buttonTitle, emptyList, message, clickListener));
    }

    /**
     * Retry variant: same layout with its own texts and a kind-2 SettingsClickListener.
     */
    public final List buildEmptyListWithRetryAction() {
        Casa activity = (Casa) requireActivity();
        byte[] bArr = UiUtils.KEYS;
        Drawable drawable = UiUtils.loadDrawable(activity.getResources(), 2131230952);
        int backgroundColor = ((Casa) requireActivity()).getResources().getColor(2131099820, null);
        String buttonTitle = UiUtils.getString((Casa) requireActivity(), 2131820621);
        String message = UiUtils.getString((Casa) requireActivity(), 2131820620);
        ArrayList emptyList = new ArrayList();
        SettingsClickListener clickListener = new SettingsClickListener(this, 2);
        return Collections.singletonList(new EmptyListItem(drawable, backgroundColor, buttonTitle, emptyList, message, clickListener));
    }

    /**
     * Help variant: same layout with its own texts and a kind-0 SettingsClickListener.
     */
    public final List buildEmptyListWithHelpAction() {
        Casa activity = (Casa) requireActivity();
        byte[] bArr = UiUtils.KEYS;
        Drawable drawable = UiUtils.loadDrawable(activity.getResources(), 2131230952);
        int backgroundColor = ((Casa) requireActivity()).getResources().getColor(2131099820, null);
        String buttonTitle = UiUtils.getString((Casa) requireActivity(), 2131821540);
        String message = UiUtils.getString((Casa) requireActivity(), 2131821539);
        ArrayList emptyList = new ArrayList();
        SettingsClickListener clickListener = new SettingsClickListener(this, 0);
        return Collections.singletonList(new EmptyListItem(drawable, backgroundColor, buttonTitle, emptyList, message, clickListener));
    }

    /**
     * Location variant: same layout with its own texts and a kind-4 SettingsClickListener.
     */
    public final List buildEmptyListWithLocationAction() {
        Casa activity = (Casa) requireActivity();
        byte[] bArr = UiUtils.KEYS;
        Drawable drawable = UiUtils.loadDrawable(activity.getResources(), 2131230952);
        int backgroundColor = ((Casa) requireActivity()).getResources().getColor(2131099820, null);
        String buttonTitle = UiUtils.getString((Casa) requireActivity(), 2131821947);
        String message = UiUtils.getString((Casa) requireActivity(), 2131821946);
        ArrayList emptyList = new ArrayList();
        SettingsClickListener clickListener = new SettingsClickListener(this, 4);
        return Collections.singletonList(new EmptyListItem(drawable, backgroundColor, buttonTitle, emptyList, message, clickListener));
    }

    /**
     * Formats a message from title and a second string, then turns that second string inside the
     * message into a clickable span handled by a kind-3 SettingsClickListener; the caller's
     * listener becomes the item's action.
     */
    public final List buildEmptyListWithFormattedMessage(View.OnClickListener clickListener, String title) {
        Casa activity = (Casa) requireActivity();
        byte[] bArr = UiUtils.KEYS;
        Drawable drawable = UiUtils.loadDrawable(activity.getResources(), 2131230952);
        int backgroundColor = ((Casa) requireActivity()).getResources().getColor(2131099820, null);
        Object[] formatArgs = new Object[2];
        formatArgs[0] = title;
        String highlighted = UiUtils.getString((Casa) requireActivity(), 2131822257);
        formatArgs[1] = highlighted;
        String message = UiUtils.formatString((Casa) requireActivity(), 2131822044, formatArgs);
        String actionTitle = UiUtils.getString((Casa) requireActivity(), 2131822049);
        ArrayList spans = new ArrayList();
        int accentColor = ((Casa) requireActivity()).getResources().getColor(2131100533, null);
        SettingsClickListener clickListener2 = new SettingsClickListener(this, 3);

        // The highlighted part of the message becomes a clickable span
        int start = message.indexOf(highlighted);
        // The span covers the first occurrence only: for message "Add X now" with highlighted "X",
        // start is 4 and end is 5.
        int end = highlighted.length() + start;
        ClickSpan clickSpan = new ClickSpan(clickListener2, accentColor, 0);
        spans.add(new TextSpan(start, end, clickSpan));
        return Collections.singletonList(new EmptyListItem(drawable, backgroundColor, message, spans, actionTitle, clickListener));
    }

    /**
     * No-op here; subclasses override it to react to connection state changes.
     */
    public void onConnectionStateChanged(int oldState) {
    }

    /**
     * No-op here; subclasses override it to react to scan state changes.
     */
    public void onScanStateChanged(boolean wasScanning) {
    }

    public final void showContactPage() {
        TabbedPageFragment page = (TabbedPageFragment) UI.openPage((Casa) requireActivity(),
                "ContactPage", TabbedPageFragment.class, true, true,
                parentScreen, null, null);
        // min(1, size) gives 0 when tabs is empty and 1 otherwise.
        page.currentTab = Math.min(1, page.tabs.size());
    }
}
