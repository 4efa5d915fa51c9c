package app.provider;

import D5.k_2;

import O5.g;

import W5.x_2;

import Z.Q_2;

import android.bluetooth.BluetoothManager;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.telephony.TelephonyManager;

import androidx.fragment.app.O_2;
import androidx.lifecycle.J_2;
import androidx.lifecycle.t_2;

import app.log.DocumentPathResolver;
import app.model.DomainEntry;
import app.model.Vendor;
import app.model.VendorInfoPair;
import app.model.VendorRegistry;

import veldenia.ambi.CasaApplication;
import veldenia.ambi.pages.StringLabels;
import veldenia.ambi.ui.Casa;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.coroutine.c_2;

import j5.Y_2;

import java.util.ArrayList;

import app.check.B0_2;
import app.check.D6;

import l5.b_2;

import v5.h_2;

import app.heartbeat.d_2;

import z5.e_2;

/**
 * A provider whose get() builds the object selected by kind. For kinds 0 to 16 the dependency is
 * itself a B5.a_2 provider.
 */
public final class ServiceFactory implements b_2 {
    public final int kind;
    public final Object dependency;

    public ServiceFactory(int kind, Object dependency) {
        this.kind = kind;
        this.dependency = dependency;
    }

    @Override // l5.b_2
    public final Object get() {
        switch (this.kind) {
            case 0:
                // D6.b is applied to results that must be present. Kinds 2 and 4 skip it.
                O_2 fragmentManager = ((Casa) ((B5.a_2) this.dependency).get()).v();
                D6.b(fragmentManager);
                return fragmentManager;
            case 1:
                t_2 lifecycle = ((Casa) ((B5.a_2) this.dependency).get()).s;
                D6.b(lifecycle);
                return lifecycle;
            case 2:
                // This returns null on devices without NFC, so callers must handle null.
                return NfcAdapter.getDefaultAdapter((Casa) ((B5.a_2) this.dependency).get());
            case 3:
                FirebaseAnalytics firebaseAnalyticsInstance = FirebaseAnalytics.getInstance(((CasaApplication) ((B5.a_2) this.dependency).get()).getApplicationContext());
                D6.b(firebaseAnalyticsInstance);
                return firebaseAnalyticsInstance;
            case 4:
                // The dependency here provides a BluetoothManager. getAdapter() returns null on
                // devices without Bluetooth.
                return ((BluetoothManager) ((B5.a_2) this.dependency).get()).getAdapter();
            case 5:
                Object bluetoothManager = ((CasaApplication) ((B5.a_2) this.dependency).get()).getSystemService("bluetooth");
                D6.b(bluetoothManager);
                return (BluetoothManager) bluetoothManager;
            case 6:
                Y_2 appState = ((CasaApplication) ((B5.a_2) this.dependency).get()).q;
                D6.b(appState);
                return appState;
            case 7:
                Object connectivityManager = ((CasaApplication) ((B5.a_2) this.dependency).get()).getSystemService("connectivity");
                D6.b(connectivityManager);
                return (ConnectivityManager) connectivityManager;
            case 8:
                CasaApplication casaApplication = (CasaApplication) ((B5.a_2) this.dependency).get();
                g.e(casaApplication, "context");
                h_2 ioScheduler = e_2.a;
                g.d(ioScheduler, "io()");
                // The migrations list stays empty, so the store is built without migrations.
                ArrayList migrations = new ArrayList();
                // The same scope is given to both the store and the c_2 wrapper, which ties them
                // to one lifetime.
                b6.e_2 scope = x_2.a(B0_2.c(new e6.a_2(ioScheduler), new W5.Y_2(null)));
                e0.a_2 fileProducer = new e0.a_2(casaApplication);
                return new c_2(new StringLabels(17, new StringLabels(17, new Q_2(new b0.e_2(h6.g.a, new J_2(1, fileProducer)), k_2.b(new Z.d_2(migrations, null)), new d_2(6), scope))), scope);
            case 9:
                Object locationManager = ((CasaApplication) ((B5.a_2) this.dependency).get()).getSystemService("location");
                D6.b(locationManager);
                return (LocationManager) locationManager;
            case 10:
                Object nsdManager = ((CasaApplication) ((B5.a_2) this.dependency).get()).getSystemService("servicediscovery");
                D6.b(nsdManager);
                return (NsdManager) nsdManager;
            case 11:
                // Mode 0 is Context.MODE_PRIVATE, so the "Casa" preferences file is private to the
                // app.
                SharedPreferences sharedPreferences = ((CasaApplication) ((B5.a_2) this.dependency).get()).getSharedPreferences("Casa", 0);
                D6.b(sharedPreferences);
                return sharedPreferences;
            case 12:
                Object telephonyManager = ((CasaApplication) ((B5.a_2) this.dependency).get()).getSystemService("phone");
                D6.b(telephonyManager);
                return (TelephonyManager) telephonyManager;
            case 13:
                Y_2 vendorSource = (Y_2) ((B5.a_2) this.dependency).get();
                return new VendorRegistry(vendorSource);
            case 14:
                VendorRegistry vendorRegistry = (VendorRegistry) ((B5.a_2) this.dependency).get();
                Vendor vendor = Vendor.Veldenia;
                // The vendor name is matched ignoring case. If no constant matches, the default
                // chosen above is kept.
                for (Vendor candidate : Vendor.values()) {
                    if (candidate.name().equalsIgnoreCase("Occhio")) {
                        vendor = candidate;
                        break;
                    }
                }
                // A vendor with no entry in vendorInfos gets defaultVendorInfo.
                DomainEntry vendorInfo = vendorRegistry.vendorInfos.containsKey(vendor) ? (DomainEntry) vendorRegistry.vendorInfos.get(vendor) : vendorRegistry.defaultVendorInfo;
                return new VendorInfoPair(vendor, vendorInfo);
            case 15:
                Object wifiManager = ((CasaApplication) ((B5.a_2) this.dependency).get()).getSystemService("wifi");
                D6.b(wifiManager);
                return (WifiManager) wifiManager;
            case 16:
                return new DocumentPathResolver((VendorInfoPair) ((B5.a_2) this.dependency).get());
        }
        // Any kind outside 0 to 16 returns the dependency as is, without calling get().
        return this.dependency;
    }
}
