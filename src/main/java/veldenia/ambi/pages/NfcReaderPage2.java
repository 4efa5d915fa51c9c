/*
 * List page for reading NFC tags. While the page is started it puts the NFC adapter into reader
 * mode and hands discovered tags to a TagDiscoveryCallback tied to the view model's network. It
 * shows one empty-state item saying whether NFC is ready, switched off or missing. onCreate
 * registers an activity-result launcher and two LiveData observers on the FloatBuilder view model,
 * and onDestroy removes those observers. onStart and onStop pair the enabling and disabling of
 * reader mode. The viewModel field must be assigned before onCreate runs.
 */
package veldenia.ambi.pages;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.contract.ActivityResultContract;


import model.Network2;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;

import app.actions.FloatBuilder;
import app.ui2.HostActivity;
import app.hue.DispatchAdapter;
import app.log.PendingLiveData;
import nfc.reader.DomainNfcReader;
import nfc.reader.TagDiscoveryCallback;
import app.notification.style.NotificationStyle;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.EmptyListItem;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;

public class NfcReaderPage2 extends CasaListPage {
    public static final int DEFAULT_MODE = 0;
    public FloatBuilder viewModel;
    /**
     * Registered in onCreate with a plain start-for-result contract; results go to a
     * CallbackAdapter2 of kind 9.
     */
    public androidx.activity.result.ActivityResultLauncher permissionLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityResultContract contract = new ActivityResultContracts.StartActivityForResult();
        // The activity-result API requires registration while the fragment is being created,
        // before it starts, so this cannot move to a later callback.
        this.permissionLauncher = registerForActivityResult(contract, new CallbackAdapter2(9, this));
        this.viewModel.getLiveData().observe(this, new ObserverDispatcher(this, 0));
        FloatBuilder floatBuilder = this.viewModel;
        // pendingData is created lazily. Whichever of onCreate or onDestroy touches it first
        // creates it. Observer 1 listens here, and observer 0 listens on the main LiveData.
        if (floatBuilder.pendingData == null) {
            floatBuilder.pendingData = new PendingLiveData();
        }
        ((PendingLiveData) floatBuilder.pendingData).observe(this, new ObserverDispatcher(this, 1));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.viewModel.getLiveData().removeObservers(this);
        FloatBuilder floatBuilder = this.viewModel;
        // Creating pendingData here as well means removeObservers never runs on a null field, even
        // if nothing created it earlier.
        if (floatBuilder.pendingData == null) {
            floatBuilder.pendingData = new PendingLiveData();
        }
        ((PendingLiveData) floatBuilder.pendingData).removeObservers(this);
    }

    @Override
    public final void loadData() {
        // Only sets the title; the toolbar controller may be absent, in which case nothing
        // happens.
        PageActionBar actionBar = obtainToolbarController();
        if (actionBar != null) {
            actionBar.setTitleRes(R.string.nfc_reader_title);
        }
    }

    @Override
    public final void onRefresh() {
        // There are three states, each shown as one warning-coloured EmptyListItem. With an
        // adapter and NFC on, a prompt is shown. With an adapter but NFC off, a message is shown
        // with an nfc_settings button wired to ClickDispatcher kind 5. With no adapter, only a
        // message is shown.
        if (((DomainNfcReader) this.viewModel.reader).hasAdapter() && ((DomainNfcReader) this.viewModel.reader).isNfcEnabled()) {
            submitItems(Collections.singletonList(new EmptyListItem(UiUtils.getDrawable(((Casa) requireActivity()).getResources(), R.drawable.ic_nfc), ((Casa) requireActivity()).getResources().getColor(R.color.warningText, null), UiUtils.getStringRes((Casa) requireActivity(), R.string.empty_nfc_reader), new ArrayList(), null, null)));
        } else if (((DomainNfcReader) this.viewModel.reader).hasAdapter() && !((DomainNfcReader) this.viewModel.reader).isNfcEnabled()) {
            submitItems(Collections.singletonList(new EmptyListItem(UiUtils.getDrawable(((Casa) requireActivity()).getResources(), R.drawable.ic_nfc), ((Casa) requireActivity()).getResources().getColor(R.color.warningText, null), UiUtils.getStringRes((Casa) requireActivity(), R.string.empty_nfc_not_enabled), new ArrayList(), UiUtils.getStringRes((Casa) requireActivity(), R.string.nfc_settings), new ClickDispatcher(5, this))));
        } else {
            submitItems(Collections.singletonList(new EmptyListItem(UiUtils.getDrawable(((Casa) requireActivity()).getResources(), R.drawable.ic_nfc), ((Casa) requireActivity()).getResources().getColor(R.color.warningText, null), UiUtils.getStringRes((Casa) requireActivity(), R.string.empty_nfc_not_adapter), new ArrayList(), null, null)));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        FloatBuilder floatBuilder = this.viewModel;
        HostActivity host = (HostActivity) requireActivity();
        DispatchAdapter adapter = new DispatchAdapter(10, floatBuilder);
        NotificationStyle reader = (DomainNfcReader) floatBuilder.reader;
        // Reader mode is enabled only when NFC reports enabled. The callback gets the reader, the
        // host activity, the view model's network and a DispatchAdapter of kind 10 that wraps the
        // view model.
        if (reader.isNfcEnabled()) {
            TagDiscoveryCallback callback = new TagDiscoveryCallback(reader, host, (Network2) floatBuilder.network, adapter);
            ((NfcAdapter) reader.data).enableReaderMode(host, callback, 159, null);
        }
        // Refreshing on every start keeps the empty-state item in line with the current NFC state
        // each time the page comes back.
        refreshIfVisible();
    }

    @Override
    public final void onStop() {
        super.onStop();
        FloatBuilder floatBuilder = this.viewModel;
        HostActivity host = (HostActivity) requireActivity();
        NotificationStyle reader = (DomainNfcReader) floatBuilder.reader;
        // Mirrors onStart: reader mode is turned off only under the same isNfcEnabled check.
        if (reader.isNfcEnabled()) {
            ((NfcAdapter) reader.data).disableReaderMode(host);
        }
    }

    /**
     * The sensor read from the tag was added to the network (DispatchConsumer kind 13): the page
     * is left, as with back.
     */
    public final void onSuccess() {
        // Has the same effect as the back click handled in onClick.
        hideLoading();
    }

    @Override
    public final void onClick(View view) {
        // Tags are compared with ==, so this matches only when the view's tag is the same "back"
        // string constant instance.
        if (view.getTag() == "back") {
            hideLoading();
        }
    }
}
