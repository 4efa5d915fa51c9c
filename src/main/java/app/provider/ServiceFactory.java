/*
 * Builds objects for dependency injection, one build step per kind. Most kinds get the application
 * or activity from the dependency provider and return a system service, a property or a manager.
 * Where the result must be present, a null result throws NullPointerException. Kind 8 builds a
 * preferences DataStore. Kinds 13, 14 and 16 wrap their provider's output in vendor and path
 * objects. Nothing is cached: each get() call fetches from the dependency again and, where the
 * kind builds an object, builds a new one.
 */
package app.provider;

import android.bluetooth.BluetoothManager;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.telephony.TelephonyManager;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import app.log.DocumentPathResolver;
import app.model.DomainEntry;
import app.model.Vendor;
import app.model.VendorInfoPair;
import app.model.VendorRegistry;

import veldenia.ambi.CasaApplication;
import veldenia.ambi.ui.Casa;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.typesafe.config.Config;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.PreferenceDataStoreFactory;

import app.datastore.DataStoreFileFactory;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

import app.coroutine.JobCanceller;


import java.util.ArrayList;

import java.util.Objects;

import lazy.LazyProvider;


/**
 * A provider whose get() builds the object selected by kind. For kinds 0 to 16 the dependency is
 * itself a LazyProvider.
 */
public final class ServiceFactory implements LazyProvider {
    /**
     * Values 0 to 16 pick a build step; any other value, negative included, makes get() return
     * dependency unchanged.
     */
    public final int kind;
    /**
     * A provider for kinds 0 to 16, otherwise the value get() returns as is.
     */
    public final Object dependency;

    public ServiceFactory(int kind, Object dependency) {
        this.kind = kind;
        this.dependency = dependency;
    }

    @Override // lazy.LazyProvider
    public final Object get() {
        switch (this.kind) {
            case 0:
                // Results that must be present are checked for null. Kinds 2 and 4 skip it.
                FragmentManager fragmentManager = ((Casa) ((LazyProvider) this.dependency).get()).getSupportFragmentManager();
                Objects.requireNonNull(fragmentManager, "Cannot return null from a non-@Nullable @Provides method");
                return fragmentManager;
            case 1:
                Lifecycle lifecycle = ((Casa) ((LazyProvider) this.dependency).get()).getLifecycle();
                Objects.requireNonNull(lifecycle, "Cannot return null from a non-@Nullable @Provides method");
                return lifecycle;
            case 2:
                // NfcAdapter.getDefaultAdapter returns null on devices without NFC, and that null
                // is passed through.
                return NfcAdapter.getDefaultAdapter((Casa) ((LazyProvider) this.dependency).get());
            case 3:
                FirebaseAnalytics firebaseAnalyticsInstance = FirebaseAnalytics.getInstance(((CasaApplication) ((LazyProvider) this.dependency).get()).getApplicationContext());
                Objects.requireNonNull(firebaseAnalyticsInstance, "Cannot return null from a non-@Nullable @Provides method");
                return firebaseAnalyticsInstance;
            case 4:
                // The dependency here provides a BluetoothManager; getAdapter may return null when
                // the device has no Bluetooth, and that null is passed through.
                return ((BluetoothManager) ((LazyProvider) this.dependency).get()).getAdapter();
            case 5:
                // Services are looked up by their Context name strings; the cast after the null
                // check throws ClassCastException if another type comes back.
                Object bluetoothManager = ((CasaApplication) ((LazyProvider) this.dependency).get()).getSystemService("bluetooth");
                Objects.requireNonNull(bluetoothManager, "Cannot return null from a non-@Nullable @Provides method");
                return (BluetoothManager) bluetoothManager;
            case 6:
                // Returns the application's existing field q rather than building a new Config.
                Config appState = ((CasaApplication) ((LazyProvider) this.dependency).get()).q;
                Objects.requireNonNull(appState, "Cannot return null from a non-@Nullable @Provides method");
                return appState;
            case 7:
                Object connectivityManager = ((CasaApplication) ((LazyProvider) this.dependency).get()).getSystemService("connectivity");
                Objects.requireNonNull(connectivityManager, "Cannot return null from a non-@Nullable @Provides method");
                return (ConnectivityManager) connectivityManager;
            case 8:
                CasaApplication casaApplication = (CasaApplication) ((LazyProvider) this.dependency).get();
                // Throws NullPointerException here if the provider yields null.
                Intrinsics.checkNotNullParameter(casaApplication, "context");
                // An empty list, so the store runs no data migrations.
                ArrayList migrations = new ArrayList();
                // The same scope is given to both the store and the JobCanceller, which ties them
                // to one lifetime: reads and writes run on the I/O dispatcher.
                CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(JobKt.Job(null)));
                // The "settings" store, <filesDir>/datastore/settings.preferences_pb.
                DataStore store = PreferenceDataStoreFactory.INSTANCE.create(null, migrations, scope, new DataStoreFileFactory(casaApplication));
                // The wrapper gets the store together with the scope that drives its I/O.
                return new JobCanceller(store, scope);
            case 9:
                Object locationManager = ((CasaApplication) ((LazyProvider) this.dependency).get()).getSystemService("location");
                Objects.requireNonNull(locationManager, "Cannot return null from a non-@Nullable @Provides method");
                return (LocationManager) locationManager;
            case 10:
                Object nsdManager = ((CasaApplication) ((LazyProvider) this.dependency).get()).getSystemService("servicediscovery");
                Objects.requireNonNull(nsdManager, "Cannot return null from a non-@Nullable @Provides method");
                return (NsdManager) nsdManager;
            case 11:
                SharedPreferences sharedPreferences = ((CasaApplication) ((LazyProvider) this.dependency).get()).getSharedPreferences("Casa", 0);
                Objects.requireNonNull(sharedPreferences, "Cannot return null from a non-@Nullable @Provides method");
                return sharedPreferences;
            case 12:
                Object telephonyManager = ((CasaApplication) ((LazyProvider) this.dependency).get()).getSystemService("phone");
                Objects.requireNonNull(telephonyManager, "Cannot return null from a non-@Nullable @Provides method");
                return (TelephonyManager) telephonyManager;
            case 13:
                Config vendorSource = (Config) ((LazyProvider) this.dependency).get();
                // A new registry is built from the Config on every call.
                return new VendorRegistry(vendorSource);
            case 14:
                VendorRegistry vendorRegistry = (VendorRegistry) ((LazyProvider) this.dependency).get();
                // Veldenia is kept unless a constant named Occhio exists, matched ignoring case: a
                // constant OCCHIO would match and end the loop at the first hit.
                Vendor vendor = Vendor.Veldenia;
                for (Vendor candidate : Vendor.values()) {
                    if (candidate.name().equalsIgnoreCase("Occhio")) {
                        vendor = candidate;
                        break;
                    }
                }
                // A vendor missing from vendorInfos gets defaultVendorInfo; a vendor present with
                // a null value yields null, since containsKey is true.
                DomainEntry vendorInfo = vendorRegistry.vendorInfos.containsKey(vendor) ? (DomainEntry) vendorRegistry.vendorInfos.get(vendor) : vendorRegistry.defaultVendorInfo;
                return new VendorInfoPair(vendor, vendorInfo);
            case 15:
                Object wifiManager = ((CasaApplication) ((LazyProvider) this.dependency).get()).getSystemService("wifi");
                Objects.requireNonNull(wifiManager, "Cannot return null from a non-@Nullable @Provides method");
                return (WifiManager) wifiManager;
            case 16:
                // The resolver is built from whatever pair the provider returns.
                return new DocumentPathResolver((VendorInfoPair) ((LazyProvider) this.dependency).get());
        }
        // Reached only for kinds outside 0 to 16, because every case returns.
        return this.dependency;
    }
}
