package veldenia.ambi.pages;


import model.Network2;
import androidx.lifecycle.Observer;

import app.pairing.NodeResponseHandler;
import app.actions.FloatBuilder;
import app.model.Unit;
import nfc.reader.DomainNfcReader;
import nfc.reader.TagCredentials;
import nfc.reader.TagReadTask;

/**
 * Observer for NfcReaderPage2. Kind 0 handles the credentials read from a tag. Any other kind
 * expects a String and shows it as a message.
 */
public final class ObserverDispatcher implements Observer {
    public final int kind;
    public final NfcReaderPage2 page;

    public ObserverDispatcher(NfcReaderPage2 page, int kind) {
        this.kind = kind;
        this.page = page;
    }

    @Override
    public final void onChanged(Object obj) {
        final NfcReaderPage2 page = this.page;
        switch (this.kind) {
            case 0: {
                TagCredentials received = (TagCredentials) obj;
                FloatBuilder model = page.viewModel;
                DispatchConsumer consumer = new DispatchConsumer(13, page);
                // The unit is added from the tag's codes on the reader's executor, off the
                // observer's thread. With no current tag value, the consumer receives null at once.
                TagCredentials current = (TagCredentials) model.getLiveData().getValue();
                if (current != null) {
                    NodeResponseHandler callback = new NodeResponseHandler(consumer, 5);
                    DomainNfcReader writer = (DomainNfcReader) model.reader;
                    writer.executor.execute(new TagReadTask(writer, (Network2) model.network, (Unit) model.unit, current, callback));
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
