/*
 * Adapts NfcAdapter's reader-mode callback to a reader. On each discovered tag it forwards the
 * stored activity, network and result callback, together with the tag, to the reader's
 * onTagDiscovered.
 */
package nfc.reader;


import model.Network2;
import app.notification.style.NotificationStyle;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import app.ui2.HostActivity;


import app.log.Callback;

public final class TagDiscoveryCallback implements NfcAdapter.ReaderCallback {
    public final NotificationStyle reader;
    public final Activity activity;
    public final Network2 device;
    public final Callback callback;

    public TagDiscoveryCallback(NotificationStyle reader, HostActivity activity, Network2 device, Callback callback) {
        this.reader = reader;
        this.device = device;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public final void onTagDiscovered(Tag tag) {
        // The cast cannot fail, since the constructor only accepts a HostActivity.
        HostActivity activity = (HostActivity) this.activity;
        this.reader.onTagDiscovered(activity, this.device, tag, this.callback);
    }
}
