package app.inject;

import app.log.DocumentPathResolver;
import app.model.VendorInfoPair;

import veldenia.ambi.MyBroadcastReceiver;

/**
 * Fills a MyBroadcastReceiver: the document folder it checks for the "gw" marker.
 */
public final class ReceiverInjector implements app.listener.ValueCallback {

    public final AppComponent component;

    public ReceiverInjector(AppComponent component) {
        this.component = component;
    }

    @Override
    public void onResult(Object instance) {
        MyBroadcastReceiver receiver = (MyBroadcastReceiver) instance;
        receiver.dirProvider = new DocumentPathResolver((VendorInfoPair) this.component.vendorInfoPairProvider.get());
    }
}
