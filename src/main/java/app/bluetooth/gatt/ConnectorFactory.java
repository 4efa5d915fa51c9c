/*
 * Lazy provider that builds one of two connectors from five other providers, chosen by kind. Kind
 * 0 creates a BluetoothConnector from a lifecycle, Casa, LocationManager, BluetoothAdapter and
 * Domain. Any other kind creates a CloudConnector, reading the third provider as a
 * BluetoothAdapter and the fourth as a ConnectivityManager.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import lazy.LazyProvider;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

public final class ConnectorFactory implements LazyProvider { public final int kind; public final LazyProvider ownerProvider, casaProvider, firstServiceProvider, secondServiceProvider, domainProvider; public ConnectorFactory(LazyProvider ownerProvider, LazyProvider casaProvider, LazyProvider firstServiceProvider, LazyProvider secondServiceProvider, LazyProvider domainProvider, int nativeKind) { kind = nativeKind; this.ownerProvider = ownerProvider; this.casaProvider = casaProvider; this.firstServiceProvider = firstServiceProvider; this.secondServiceProvider = secondServiceProvider; this.domainProvider = domainProvider; }
  /**
   * Each get call builds a new connector, and the provider results are cast to the types the
   * chosen kind expects.
   */
  public @Override final Object get() { switch(kind) { case 0: return new BluetoothConnector((androidx.lifecycle.Lifecycle)ownerProvider.get(), (Casa)casaProvider.get(), (LocationManager)firstServiceProvider.get(), (BluetoothAdapter)secondServiceProvider.get(), (Domain)domainProvider.get()); default: return new CloudConnector((androidx.lifecycle.Lifecycle)ownerProvider.get(), (Casa)casaProvider.get(), (BluetoothAdapter)firstServiceProvider.get(), (ConnectivityManager)secondServiceProvider.get(), (Domain)domainProvider.get()); } }
}
