/*
 * Populates a Casa object with its services. The AppComponent constructor builds a graph of
 * providers scoped to one Casa, storing each in a field so that later providers can take it as a
 * dependency. onResult then pulls objects from those providers and from the app-wide component
 * into the Casa's fields. The other constructor fills the same fields with the views of a layout,
 * and an injector built that way cannot run onResult, which needs an AppComponent in component.
 */
package app.inject;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import veldenia.ambi.core.view.FontFitTextView;
import veldenia.ambi.core.view.RoundedImageView;

public final class CasaInjector implements app.listener.ValueCallback {

    /**
     * Holds the AppComponent from the second constructor or the first ImageView from the first;
     * onResult casts it to AppComponent.
     */
    public final Object component;

    /**
     * Wraps the Casa given to the second constructor and is handed to most providers below; like
     * sessionProvider it is not passed through Providers.single, while the other twelve provider
     * fields are.
     */
    public final Object casaHolder;
    public final Object nfcAdapterProvider;
    public final Object casaContext;
    public final Object eventDispatcherProvider;
    public final Object sessionProvider;
    public final Object domainProvider;
    public final Object gcmProvider;
    public final Object connectivityProvider;
    public final Object cloudConnectorProvider;
    public final Object bluetoothConnectorProvider;
    public final Object hueConnectorProvider;
    public final Object uiProvider;
    public final Object rigadoConnectorProvider;
    public final Object gatewayConnectorProvider;

    // Reuses the same slots to hold the views of one layout.
    public CasaInjector(ImageView imageView, FontFitTextView fitTextView, ImageView imageView2, TextView textView,
                        TextView textView2, ImageView imageView3, RoundedImageView roundedImageView,
                        FontFitTextView fitTextView2, ProgressBar progressBar, TextView textView3, TextView textView4,
                        ProgressBar progressBar2, FrameLayout frameLayout, RoundedImageView roundedImageView2,
                        RoundedImageView roundedImageView3) {
        this.component = imageView;
        this.casaHolder = fitTextView;
        this.nfcAdapterProvider = imageView2;
        this.casaContext = textView;
        this.eventDispatcherProvider = textView2;
        this.domainProvider = imageView3;
        this.gcmProvider = roundedImageView;
        this.connectivityProvider = fitTextView2;
        this.cloudConnectorProvider = progressBar;
        this.bluetoothConnectorProvider = textView3;
        this.hueConnectorProvider = textView4;
        this.uiProvider = progressBar2;
        this.rigadoConnectorProvider = frameLayout;
        this.gatewayConnectorProvider = roundedImageView2;
        this.sessionProvider = roundedImageView3;
    }

    public CasaInjector(AppComponent component,
                        veldenia.ambi.ui.Casa casa) {
        this.component = component;
        // The check comes after component is stored but before any provider is built, so a null
        // Casa fails with this message and never reaches a factory.
        if (casa == null) {
            throw new NullPointerException("instance cannot be null");
        }
        this.casaHolder = new app.provider.ServiceFactory(17, casa);
        this.nfcAdapterProvider = provider.Providers.single(new app.provider.ServiceFactory(2, (app.provider.ServiceFactory) this.casaHolder));
        this.casaContext = provider.Providers.single(new app.provider.ServiceFactory(1, (app.provider.ServiceFactory) this.casaHolder));
        // Each provider is built from fields assigned above it; Java rejects reading a final field
        // before its assignment, so these lines must stay in dependency order.
        this.eventDispatcherProvider = provider.Providers.single(new app.model.EventDispatcherProvider((lazy.LazyProvider) this.casaContext, (app.provider.ServiceFactory) this.casaHolder));
        // Built from the app-wide vendorInfoPairProvider; it is cast to LazyProvider for
        // domainProvider and to ServiceFactory for gcmProvider.
        this.sessionProvider = new app.provider.ServiceFactory(16, component.vendorInfoPairProvider);
        // domainProvider is taken by every provider built after it except connectivityProvider, so
        // it has to be assigned before them.
        this.domainProvider = provider.Providers.single(new app.cloud.network.ConnectorFactory((lazy.LazyProvider) this.casaContext, (app.provider.ServiceFactory) this.casaHolder, (lazy.LazyProvider) this.sessionProvider, (lazy.LazyProvider) this.eventDispatcherProvider, 4));
        this.gcmProvider = provider.Providers.single(new app.cloud.network.ConnectorFactory((lazy.LazyProvider) this.casaContext, (app.provider.ServiceFactory) this.casaHolder, (lazy.LazyProvider) this.domainProvider, (app.provider.ServiceFactory) this.sessionProvider, 3));
        this.connectivityProvider = provider.Providers.single(new app.provider.ServiceFactory(0, (app.provider.ServiceFactory) this.casaHolder));
        this.cloudConnectorProvider = provider.Providers.single(new app.bluetooth.gatt.ConnectorFactory((lazy.LazyProvider) this.casaContext, (app.provider.ServiceFactory) this.casaHolder, component.bluetoothAdapterProvider, component.connectivityManagerProvider, (lazy.LazyProvider) this.domainProvider, 1));
        this.bluetoothConnectorProvider = provider.Providers.single(new app.bluetooth.gatt.ConnectorFactory((lazy.LazyProvider) this.casaContext, (app.provider.ServiceFactory) this.casaHolder, component.locationManagerProvider, component.bluetoothAdapterProvider, (lazy.LazyProvider) this.domainProvider, 0));
        this.hueConnectorProvider = provider.Providers.single(new app.cloud.network.ConnectorFactory((lazy.LazyProvider) this.casaContext, (lazy.LazyProvider) this.domainProvider, component.hueDependencyProvider, component.vendorInfoPairProvider, 2));
        // uiProvider takes eight of this injector's fields, among them gcmProvider, domainProvider
        // and the cloud, bluetooth and hue connector providers, plus two app-wide providers, so it
        // must follow all of those.
        this.uiProvider = provider.Providers.single(new veldenia.ambi.pages.UiProvider((lazy.LazyProvider) this.casaContext, (app.provider.ServiceFactory) this.casaHolder, (lazy.LazyProvider) this.connectivityProvider, component.uiDependencyProvider, (lazy.LazyProvider) this.gcmProvider, (lazy.LazyProvider) this.domainProvider, (lazy.LazyProvider) this.cloudConnectorProvider, (lazy.LazyProvider) this.bluetoothConnectorProvider, (lazy.LazyProvider) this.hueConnectorProvider, component.uiSecondDependencyProvider));
        this.rigadoConnectorProvider = provider.Providers.single(new app.cloud.network.ConnectorFactory((lazy.LazyProvider) this.casaContext, (app.provider.ServiceFactory) this.casaHolder, component.connectivityManagerProvider, (lazy.LazyProvider) this.domainProvider, 1));
        // Unlike the other ConnectorFactory calls, this one passes casaHolder before casaContext.
        this.gatewayConnectorProvider = provider.Providers.single(new app.cloud.network.ConnectorFactory((app.provider.ServiceFactory) this.casaHolder, (lazy.LazyProvider) this.casaContext, component.connectivityManagerProvider, (lazy.LazyProvider) this.domainProvider, 0));
    }

    @Override
    public void onResult(Object result) {
        // A result that is not a Casa throws ClassCastException before any field is set.
        veldenia.ambi.ui.Casa casa = (veldenia.ambi.ui.Casa) result;
        // Only the second constructor stores an AppComponent here; with the view constructor this
        // cast throws.
        AppComponent component = (AppComponent) this.component;
        casa.injector = component.injector();
        // System and app-wide services come from the component's providers, while the NFC adapter,
        // domain, UI and connectors come from this injector's own per-Casa providers.
        casa.connectivityManager = (android.net.ConnectivityManager) component.connectivityManagerProvider.get();
        android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager) component.wifiManagerProvider.get();
        casa.locationManager = (android.location.LocationManager) component.locationManagerProvider.get();
        casa.telephonyManager = (android.telephony.TelephonyManager) component.telephonyManagerProvider.get();
        casa.bluetoothAdapter = (android.bluetooth.BluetoothAdapter) component.bluetoothAdapterProvider.get();
        casa.nfcAdapter = (android.nfc.NfcAdapter) ((lazy.LazyProvider) this.nfcAdapterProvider).get();
        casa.sharedHelper = (app.coroutine.JobCanceller) component.jobCancellerProvider.get();
        veldenia.ambi.model.EventDispatcher eventDispatcher = (veldenia.ambi.model.EventDispatcher) ((lazy.LazyProvider) this.eventDispatcherProvider).get();
        casa.configStore = (app.model.VendorRegistry) component.vendorRegistryProvider.get();
        casa.appMode = (app.model.VendorInfoPair) component.vendorInfoPairProvider.get();
        // config is taken from appMode, so it must follow the line above; a null VendorInfoPair
        // from the provider throws NullPointerException here.
        casa.config = casa.appMode.vendorInfo;
        veldenia.ambi.gcm.Gcm gcm = (veldenia.ambi.gcm.Gcm) ((lazy.LazyProvider) this.gcmProvider).get();
        casa.ui = (veldenia.ambi.pages.UI) ((lazy.LazyProvider) this.uiProvider).get();
        // casa.domain comes from domainProvider, the same provider the UI and connector providers
        // were built on.
        casa.domain = (veldenia.ambi.model.Domain) ((lazy.LazyProvider) this.domainProvider).get();
        casa.bluetoothConnector = (veldenia.ambi.gateway.bluetooth.BluetoothConnector) ((lazy.LazyProvider) this.bluetoothConnectorProvider).get();
        casa.cloudConnector = (veldenia.ambi.gateway.cloud.CloudConnector) ((lazy.LazyProvider) this.cloudConnectorProvider).get();
        casa.hueConnector = (veldenia.ambi.gateway.hue.HueConnector) ((lazy.LazyProvider) this.hueConnectorProvider).get();
        casa.rigadoConnector = (veldenia.ambi.gateway.cloud.RigadoConnector) ((lazy.LazyProvider) this.rigadoConnectorProvider).get();
        casa.gatewayConnector = (veldenia.ambi.gateway.cloud.GatewayConnector) ((lazy.LazyProvider) this.gatewayConnectorProvider).get();
    }
}
