/*
 * Lazily builds one of five objects from four providers, with the mode choosing the kind. Each get
 * call asks all four providers again and constructs a new instance, so nothing is cached here. The
 * providers' meaning shifts by mode and position, so a wiring change must keep each provider's
 * type in step with the casts, or get throws ClassCastException.
 */
package app.cloud.network;

import android.net.ConnectivityManager;
import android.net.nsd.NsdManager;

import lazy.LazyProvider;
import app.log.DocumentPathResolver;
import app.model.VendorInfoPair;

import veldenia.ambi.gateway.cloud.GatewayConnector;
import veldenia.ambi.gateway.cloud.RigadoConnector;
import veldenia.ambi.gateway.hue.HueConnector;
import veldenia.ambi.gcm.Gcm;
import veldenia.ambi.model.Domain;
import veldenia.ambi.model.EventDispatcher;
import veldenia.ambi.ui.Casa;

public final class ConnectorFactory implements LazyProvider {

    /**
     * 0 builds a GatewayConnector, 1 a RigadoConnector, 2 a HueConnector, 3 a Gcm, and any other
     * value a Domain.
     */
    public final int mode;

    /**
     * Each provider slot holds a different type per mode. The first slot supplies a Casa in mode 0
     * but a Lifecycle in every other mode.
     */
    public final LazyProvider firstProvider;

    public final LazyProvider secondProvider;

    public final LazyProvider thirdProvider;

    public final LazyProvider fourthProvider;

    public ConnectorFactory(LazyProvider firstProvider, LazyProvider secondProvider, LazyProvider thirdProvider, LazyProvider fourthProvider, int i) {
        this.mode = i;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.fourthProvider = fourthProvider;
    }

    @Override
    public final Object get() {
        switch (this.mode) {
            case 0:
                // Mode 0 reads Casa first and Lifecycle second, which is the reverse of mode 1.
                // The constructor calls still pass connectivity, lifecycle, domain and Casa in the
                // same order.
                Casa casa = (Casa) this.firstProvider.get();
                androidx.lifecycle.Lifecycle host = (androidx.lifecycle.Lifecycle) this.secondProvider.get();
                ConnectivityManager connectivityManager = (ConnectivityManager) this.thirdProvider.get();
                Domain domain = (Domain) this.fourthProvider.get();
                return new GatewayConnector(connectivityManager, host, domain, casa);
            case 1:
                androidx.lifecycle.Lifecycle host2 = (androidx.lifecycle.Lifecycle) this.firstProvider.get();
                Casa casa2 = (Casa) this.secondProvider.get();
                ConnectivityManager connectivityManager2 = (ConnectivityManager) this.thirdProvider.get();
                Domain domain2 = (Domain) this.fourthProvider.get();
                return new RigadoConnector(connectivityManager2, host2, domain2, casa2);
            case 2:
                androidx.lifecycle.Lifecycle host3 = (androidx.lifecycle.Lifecycle) this.firstProvider.get();
                Domain domain3 = (Domain) this.secondProvider.get();
                // Only mode 2 needs an NsdManager and a VendorInfoPair. It takes no Casa and no
                // ConnectivityManager.
                NsdManager nsdManager = (NsdManager) this.thirdProvider.get();
                VendorInfoPair vendorInfoPair = (VendorInfoPair) this.fourthProvider.get();
                return new HueConnector(host3, domain3, nsdManager, vendorInfoPair);
            case 3:
                androidx.lifecycle.Lifecycle host4 = (androidx.lifecycle.Lifecycle) this.firstProvider.get();
                Casa casa3 = (Casa) this.secondProvider.get();
                Domain domain4 = (Domain) this.thirdProvider.get();
                DocumentPathResolver resolver = (DocumentPathResolver) this.fourthProvider.get();
                return new Gcm(host4, casa3, domain4, resolver);
            // The default branch builds the Domain that modes 0 to 3 read from one of their own
            // providers.
            default:
                androidx.lifecycle.Lifecycle host5 = (androidx.lifecycle.Lifecycle) this.firstProvider.get();
                Casa casa4 = (Casa) this.secondProvider.get();
                DocumentPathResolver resolver2 = (DocumentPathResolver) this.thirdProvider.get();
                EventDispatcher dispatcher = (EventDispatcher) this.fourthProvider.get();
                return new Domain(host5, casa4, resolver2, dispatcher);
        }
    }
}
