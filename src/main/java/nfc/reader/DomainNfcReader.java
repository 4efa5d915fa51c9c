/*
 * Reads NFC tags using a Domain's scheduler and handler. A discovered tag is handed to the
 * scheduler as a TagReadTask, so tag I/O runs off the caller's thread. Results return through
 * deliver, which posts a DeferredCall to the handler. The notification-style members of the base
 * class refuse to run.
 */
package nfc.reader;


import model.Network2;
import app.notification.style.NotificationStyle;
import builder.NotificationBuilderHolder;

import app.log.Callback;
import app.log.DisplayUtils;

import app.actions.DeferredCall;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;

import veldenia.ambi.model.Domain;

import app.ui2.HostActivity;

import java.util.concurrent.ScheduledExecutorService;


public final class DomainNfcReader extends NotificationStyle {
    public final ScheduledExecutorService executor;
    public final Handler handler;

    public DomainNfcReader(Domain domain, NfcAdapter adapter) {
        super(6, adapter);
        this.executor = domain.scheduler;
        this.handler = domain.handler2;
    }

    // A tag reader is no notification style: like the other roles of the shared base that a
    // subclass does not play, these two refuse to run.
    @Override
    public final void apply(NotificationBuilderHolder holder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getTemplateName() {
        throw new UnsupportedOperationException();
    }

    /**
     * Posts rather than calling the callback directly, so the callback runs on the handler's
     * thread whatever thread produced the result.
     */
    public final void deliver(DisplayUtils result, Callback device) {
        DeferredCall tmp = new DeferredCall(device, result, 5);
        this.handler.post(tmp);
    }

    @Override
    public final void onTagDiscovered(HostActivity context, Network2 device, Tag tag, Callback callback) {
        // Selector 0 sends the task down its MIFARE Ultralight path.
        TagReadTask tmp = new TagReadTask(this, tag, device, context, callback, 0);

        this.executor.execute(tmp);
    }
}
