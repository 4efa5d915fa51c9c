package app.inject;

import java.util.HashMap;

import app.provider.ServiceFactory;

import lazy.LazyProvider;

import provider.Providers;

import veldenia.ambi.CasaApplication;

/**
 * The application-wide providers, built once by CasaApplication. The per-component injectors
 * (CasaInjector, the GcmListenerService and MyBroadcastReceiver injectors) read them.
 */
public final class AppComponent {

    public final AppComponent appComponent;

    public final LazyProvider applicationProvider;
    public final LazyProvider configProvider;
    public final LazyProvider vendorRegistryProvider;
    public final LazyProvider vendorInfoPairProvider;
    public final LazyProvider bluetoothManagerProvider;
    public final LazyProvider bluetoothAdapterProvider;
    public final LazyProvider connectivityManagerProvider;
    public final LazyProvider jobCancellerProvider;
    public final LazyProvider locationManagerProvider;
    // NsdManager, read by the Hue connector.
    public final LazyProvider hueDependencyProvider;
    // The "Casa" SharedPreferences, read by UI.
    public final LazyProvider uiDependencyProvider;
    // FirebaseAnalytics, read by UI.
    public final LazyProvider uiSecondDependencyProvider;
    public final LazyProvider telephonyManagerProvider;
    public final LazyProvider wifiManagerProvider;

    public final provider.Provider casaInjectorProvider;
    public final provider.Provider receiverInjectorProvider;
    public final provider.Provider gcmInjectorProvider;

    public AppComponent(CasaApplication application) {
        this.appComponent = this;
        // Kind 17 hands out the application itself.
        this.applicationProvider = new ServiceFactory(17, application);
        this.configProvider = Providers.single(new ServiceFactory(6, this.applicationProvider));
        this.vendorRegistryProvider = Providers.single(new ServiceFactory(13, this.configProvider));
        this.vendorInfoPairProvider = Providers.single(new ServiceFactory(14, this.vendorRegistryProvider));
        this.bluetoothManagerProvider = Providers.single(new ServiceFactory(5, this.applicationProvider));
        this.bluetoothAdapterProvider = Providers.single(new ServiceFactory(4, this.bluetoothManagerProvider));
        this.connectivityManagerProvider = Providers.single(new ServiceFactory(7, this.applicationProvider));
        this.jobCancellerProvider = Providers.single(new ServiceFactory(8, this.applicationProvider));
        this.locationManagerProvider = Providers.single(new ServiceFactory(9, this.applicationProvider));
        this.hueDependencyProvider = Providers.single(new ServiceFactory(10, this.applicationProvider));
        this.uiDependencyProvider = Providers.single(new ServiceFactory(11, this.applicationProvider));
        this.telephonyManagerProvider = Providers.single(new ServiceFactory(12, this.applicationProvider));
        this.wifiManagerProvider = Providers.single(new ServiceFactory(15, this.applicationProvider));
        this.uiSecondDependencyProvider = Providers.single(new ServiceFactory(3, this.applicationProvider));
        // InjectorProvider kind 0 serves Casa, kind 1 MyBroadcastReceiver, kind 2 GcmListenerService.
        this.casaInjectorProvider = new InjectorProvider(this, 0);
        this.receiverInjectorProvider = new InjectorProvider(this, 1);
        this.gcmInjectorProvider = new InjectorProvider(this, 2);
    }

    /**
     * A new injector over the three component classes; Casa keeps the one it is given.
     */
    public final injection.Injector injector() {
        HashMap factories = new HashMap();
        factories.put(veldenia.ambi.ui.Casa.class.getName(), this.casaInjectorProvider);
        factories.put(veldenia.ambi.MyBroadcastReceiver.class.getName(), this.receiverInjectorProvider);
        factories.put(veldenia.ambi.gcm.GcmListenerService.class.getName(), this.gcmInjectorProvider);
        return new injection.Injector(factories);
    }
}
