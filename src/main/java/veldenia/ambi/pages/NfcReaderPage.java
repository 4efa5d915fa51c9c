/*
 * A pager step that reads credentials over NFC. It observes the view model's credentials and
 * pending data from onCreate to onDestroy, and it turns reader mode on in onResume and off in
 * onPause while NFC is enabled. onRefresh shows one of three prompts depending on whether the
 * device has an NFC adapter and whether NFC is on. The callbacks below move the pager on, redraw
 * the prompt or show a toast.
 */
package veldenia.ambi.pages;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.contract.ActivityResultContract;


import model.Network2;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.ui2.HostActivity;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.EmptyListItem;
import veldenia.ambi.util.UiUtils;
import app.log.PendingLiveData;
import app.notification.style.NotificationStyle;
import nfc.reader.TagDiscoveryCallback;
import nfc.reader.ResultCallbackAdapter;
import viewmodel.PageViewModel;

import java.util.ArrayList;
import java.util.Collections;

public class NfcReaderPage extends FaceplatePagerPage {
    public static final int DEFAULT_ID = 0;
    public androidx.activity.result.ActivityResultLauncher permissionLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registerForActivityResult is called in onCreate because AndroidX rejects registration
        // once the fragment is past CREATED; the launcher is kept in permissionLauncher.
        ActivityResultContract contract = new ActivityResultContracts.StartActivityForResult();
        this.permissionLauncher = registerForActivityResult(contract, new CallbackAdapter2(8, this));
        // Observer kind 0 watches the credentials and kind 1 the pending data; both are bound to
        // this page's lifecycle and removed again in onDestroy.
        this.faceplateHolder.getCredentials().observe(this, new LiveDataObserver2(this, 0));
        PageViewModel model = this.faceplateHolder;
        // pendingLiveData is created on first use. onCreate and onDestroy both create it when it is
        // null, so observe and removeObservers always have an instance to act on.
        if ((PendingLiveData) model.pendingLiveData == null) {
            model.pendingLiveData = new PendingLiveData();
        }
        ((PendingLiveData) model.pendingLiveData).observe(this, new LiveDataObserver2(this, 1));
    }

    @Override
    public final void onDestroy() {
        this.faceplateHolder.getCredentials().removeObservers(this);
        PageViewModel model = this.faceplateHolder;
        if ((PendingLiveData) model.pendingLiveData == null) {
            model.pendingLiveData = new PendingLiveData();
        }
        ((PendingLiveData) model.pendingLiveData).removeObservers(this);
        super.onDestroy();
    }

    @Override
    public final void loadData() {
        PageActionBar toolbar = obtainToolbarController();
        if (toolbar != null) {
            toolbar.setTitleRes(2131820997);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        PageViewModel model = this.faceplateHolder;
        HostActivity activity = (HostActivity) requireActivity();
        NotificationStyle holder = model.reader;
        // Reader mode is disabled only when NFC is enabled, which is the same condition under
        // which onResume enabled it.
        if (holder.isNfcEnabled()) {
            ((NfcAdapter) holder.data).disableReaderMode(activity);
        }
    }

    @Override
    public final void onRefresh() {
        // The three branches differ only in message and button. An adapter with NFC on gives a
        // plain prompt. An adapter with NFC off adds a button handled by ClickDispatcher kind 4.
        // No adapter gives a third message without a button.
        if (this.faceplateHolder.reader.hasAdapter() && this.faceplateHolder.reader.isNfcEnabled()) {
            HostActivity activity = (Casa) requireActivity();
            Drawable drawable = UiUtils.loadDrawable(activity.getResources(), 2131230855);
            submitItems(Collections.singletonList(new EmptyListItem(drawable, ((Casa) requireActivity()).getResources().getColor(2131099820, null), UiUtils.getString((Casa) requireActivity(), 2131821005), new ArrayList(), null, null)));
        } else if (this.faceplateHolder.reader.hasAdapter() && !this.faceplateHolder.reader.isNfcEnabled()) {
            HostActivity activity = (Casa) requireActivity();
            Drawable drawable = UiUtils.loadDrawable(activity.getResources(), 2131230855);
            submitItems(Collections.singletonList(new EmptyListItem(drawable, ((Casa) requireActivity()).getResources().getColor(2131099820, null), UiUtils.getString((Casa) requireActivity(), 2131821942), new ArrayList(), UiUtils.getString((Casa) requireActivity(), 2131821944), new ClickDispatcher(4, this))));
        } else {
            HostActivity activity = (Casa) requireActivity();
            Drawable drawable = UiUtils.loadDrawable(activity.getResources(), 2131230855);
            submitItems(Collections.singletonList(new EmptyListItem(drawable, ((Casa) requireActivity()).getResources().getColor(2131099820, null), UiUtils.getString((Casa) requireActivity(), 2131821943), new ArrayList(), null, null)));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        PageViewModel model = this.faceplateHolder;
        HostActivity activity = (HostActivity) requireActivity();
        ResultCallbackAdapter listener = new ResultCallbackAdapter(model, 0);
        NotificationStyle holder = model.reader;
        // Reader mode belongs to the resumed activity, so it is enabled here and disabled in
        // onPause; the callback gets the holder, the activity, the model's network and a
        // ResultCallbackAdapter around the model.
        if (holder.isNfcEnabled()) {
            TagDiscoveryCallback callback = new TagDiscoveryCallback(holder, activity, model.network, listener);
            // NFC-A/B/F/V and barcode tags, NDEF check skipped
            ((NfcAdapter) holder.data).enableReaderMode(activity, callback, 159, null);
        }
    }

    /** Credentials were read from the switch: the pager moves on to the next step. */
    public final void onCredentialsFound() {
        nextPage();
    }

    /** No credentials (yet): the reader prompt stays. */
    public final void onCredentialsMissing() {
        onRefresh();
    }

    /** A message from the reader, such as a failed read. */
    public final void onTextChanged(String text) {
        Toast.makeText((Casa) requireActivity(), text, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onClick(View view) {
        // Only the "back" tag is handled, and it returns to the previous pager step.
        if (view.getTag() == "back") {
            previousPage();
        }
    }
}
