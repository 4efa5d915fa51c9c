/*
 * Reads NFC-V tags the same way as the domain reader: tag tasks go to the Domain's scheduler and
 * results are posted back through the handler. It also supplies the raw page read and write
 * commands that TagReadTask's NfcV path uses. The constructor also stores the Domain in
 * DeviceRegistry's static field, so the registry holds the domain of the most recently built
 * reader.
 */
package nfc.reader;


import model.Network2;
import app.notification.style.NotificationStyle;
import builder.NotificationBuilderHolder;

import app.log.Callback;
import app.log.DeviceLog;
import app.log.DisplayUtils;

import app.actions.DeferredCall;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Handler;

import veldenia.ambi.model.Domain;

import app.ui2.HostActivity;

import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;


import app.check.DeviceRegistry;

import app.task.TaskQueue;

import app.devices.items.DeviceItemFactory;

import veldenia.ambi.util.UiUtils;

public final class NfcVReader extends NotificationStyle {
    public final Domain domain;
    public final TaskQueue commandQueue;
    public final DeviceItemFactory responseQueue;
    public final ScheduledExecutorService executor;
    public final Handler handler;

    public NfcVReader(Domain domain, NfcAdapter adapter) {
        super(6, adapter);
        this.commandQueue = new TaskQueue(1);
        this.responseQueue = new DeviceItemFactory(1);
        this.domain = domain;
        this.executor = domain.scheduler;
        this.handler = domain.handler2;
        DeviceRegistry.domain = domain;
    }

    /**
     * Sends a three-byte request that ends in the page number and expects a five-byte reply: one
     * leading byte, then four data bytes, which are copied out and logged. Any other reply length
     * throws IllegalStateException. The page number is cast to a byte, so values above 255 wrap.
     */
    public static byte[] readPage(NfcV nfcv, int page) throws IOException {

        byte[] cmd = new byte[] { (byte)2, (byte)32, (byte)page };

        byte[] tmp = nfcv.transceive(cmd);

        byte[] data = new byte[4];

        if (tmp.length == 5) {
            System.arraycopy(tmp, 1, data, 0, 4);
        } else {
            throw new IllegalStateException(); // Response did not have length of 5 bytes.
        }
        DeviceLog.info("ReadPage() page = " + page + ", data = " + UiUtils.bytesToHex(data));

        return data;
    }

    /**
     * Builds the same three-byte prefix with a different command byte and appends the data
     * unchanged. The reply is not checked, so a failed write shows up only if transceive throws.
     * With empty data, only the prefix is sent.
     */
    public static void writePage2(NfcV nfcv, int page, byte[] data) throws IOException {

        byte[] tmp = new byte[data.length + 3];

        tmp[0] = (byte)2;
        tmp[1] = (byte)33;
        tmp[2] = (byte)page;

        System.arraycopy(data, 0, tmp, 3, data.length);

        DeviceLog.info("writePage() page = " + page + ", cmd = " + UiUtils.bytesToHex(tmp));

        nfcv.transceive(tmp);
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

    public final void deliver(DisplayUtils result, Callback device) {
        // Posts the same way as the domain reader, passing selector 6 where that reader passes 5.
        DeferredCall tmp = new DeferredCall(device, result, 6);
        this.handler.post(tmp);
    }

    @Override
    public final void onTagDiscovered(HostActivity context, Network2 device, Tag tag, Callback callback) {
        // Selector 2 sends the task down its NfcV path, with an Ultralight fallback.
        TagReadTask tmp = new TagReadTask(this, tag, device, context, callback, 2);

        this.executor.execute(tmp);
    }
}
