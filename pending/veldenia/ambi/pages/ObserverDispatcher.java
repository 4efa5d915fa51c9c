package veldenia.ambi.pages;


import model.Network2;
import androidx.lifecycle.Observer;

import callbacks.ConsumerCallback;
import helpers.UnitNfcModel;
import app.model.Unit;
import nfc.NfcWriter;
import nfc.TagData;
import nfc.WriteTask;

/**
 * Observer for UnitNfcPage. Kind 0 handles tag data. Any other kind expects a String and shows it
 * as a message.
 */
public final class ObserverDispatcher implements Observer {
    public final int kind;
    public final UnitNfcPage page;

    public ObserverDispatcher(UnitNfcPage page, int kind) {
        this.kind = kind;
        this.page = page;
    }

    @Override
    public final void onChanged(Object obj) {
        final UnitNfcPage page = this.page;
        switch (this.kind) {
            case 0: {
                TagData received = (TagData) obj;
                UnitNfcModel model = page.model;
                ResultConsumer consumer = new ResultConsumer(13, page);
                // The write runs on the writer's executor, off the observer's thread. With no
                // current tag value, the consumer receives null at once.
                TagData current = (TagData) model.getTagLiveData().getValue();
                if (current != null) {
                    ConsumerCallback callback = new ConsumerCallback(consumer, 5);
                    NfcWriter writer = (NfcWriter) model.nfcWriter;
                    writer.executor.execute(new WriteTask(writer, (Network2) model.network, (Unit) model.unit, current, callback));
                } else {
                    consumer.accept(null);
                }
                return;
            }
            default: {
                String labelId = (String) obj;
                page.showMessage(labelId);
                return;
            }
        }
    }
}
