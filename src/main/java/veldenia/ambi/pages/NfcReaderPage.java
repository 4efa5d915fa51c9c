package veldenia.ambi.pages;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.contract.ActivityResultContract;


import model.Network2;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;

import app.ui2.HostActivity;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.EmptyListItem;
import veldenia.ambi.util.UiUtils;
import common.SingleLiveEvent;
import core.AdapterHolder;
import nfc.NfcController;
import nfc.TagReaderCallback;
import nfc.TagResultListener;
import pagedata.NfcReaderModel;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Page that reads NFC tags while it is in front. Reader mode is turned on in onResume and off in
 * onPause, so it is only active while the page is resumed.
 */
public class NfcReaderPage extends FaceplatePagerPage {
    public static final int DEFAULT_ID = 0;
    public androidx.activity.result.ActivityResultLauncher permissionLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityResultContract contract = new ActivityResultContracts.StartActivityForResult();
        this.permissionLauncher = registerForActivityResult(contract, new CallbackAdapter2(8, this));
        this.faceplateHolder.getLiveData().observe(this, new ReaderStateObserver(this, 0));
        NfcReaderModel model = this.faceplateHolder;
        // messageEvent is created on first use. onCreate and onDestroy both create it when it is
        // null, so observe and removeObservers always have an instance to act on.
        if ((SingleLiveEvent) model.messageEvent == null) {
            model.messageEvent = new SingleLiveEvent();
        }
        ((SingleLiveEvent) model.messageEvent).observe(this, new ReaderStateObserver(this, 1));
    }

    @Override
    public final void onDestroy() {
        // Observers are removed before super.onDestroy, while the lifecycle owner still exists.
        this.faceplateHolder.getLiveData().removeObservers(this);
        NfcReaderModel model = this.faceplateHolder;
        if ((SingleLiveEvent) model.messageEvent == null) {
            model.messageEvent = new SingleLiveEvent();
        }
        ((SingleLiveEvent) model.messageEvent).removeObservers(this);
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
        NfcReaderModel model = this.faceplateHolder;
        HostActivity activity = (HostActivity) requireActivity();
        AdapterHolder holder = (NfcController) model.nfcController;
        // Same guard as onResume. Reader mode is only disabled when it could have been enabled.
        if (holder.isNfcEnabled()) {
            ((NfcAdapter) holder.adapter).disableReaderMode(activity);
        }
    }

    @Override
    public final void onRefresh() {
        // There are three states, each shown as one list item with the same drawable and colour.
        // An enabled adapter gets a scan prompt. A disabled adapter gets a message plus an action
        // button. No adapter gets a message with no action.
        if (((NfcController) this.faceplateHolder.nfcController).hasAdapter() && ((NfcController) this.faceplateHolder.nfcController).isNfcEnabled()) {
            HostActivity activity = (Casa) requireActivity();
            Drawable drawable = UiUtils.loadDrawable(activity.getResources(), 2131230855);
            submitItems(Collections.singletonList(new EmptyListItem(drawable, ((Casa) requireActivity()).getResources().getColor(2131099820, null), UiUtils.getString((Casa) requireActivity(), 2131821005), new ArrayList(), null, null)));
        } else if (((NfcController) this.faceplateHolder.nfcController).hasAdapter() && !((NfcController) this.faceplateHolder.nfcController).isNfcEnabled()) {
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
        NfcReaderModel model = this.faceplateHolder;
        HostActivity activity = (HostActivity) requireActivity();
        // Results go to the model through the listener. The callback carries the model's network,
        // so each read is tied to that network.
        TagResultListener listener = new TagResultListener(model, 0);
        AdapterHolder holder = (NfcController) model.nfcController;
        if (holder.isNfcEnabled()) {
            TagReaderCallback callback = new TagReaderCallback(holder, activity, (Network2) model.network, listener);
            // NFC-A/B/F/V and barcode tags, NDEF check skipped
            ((NfcAdapter) holder.adapter).enableReaderMode(activity, callback, 159, null);
        }
    }

    @Override
    public final void onClick(View view) {
        if (view.getTag() == "back") {
            previousPage();
        }
    }
}
