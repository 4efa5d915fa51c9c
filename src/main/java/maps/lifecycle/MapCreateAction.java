/*
 * A deferred map lifecycle step, state 0, that inflates the map delegate. run reads
 * GoogleMapOptions from mapOptions under the key MapOptions and passes the saved state through a
 * fresh Bundle. It calls the delegate with the wrapped activity, the options and that bundle, then
 * passes the bundle back into savedState through zzcb.zzb. A RemoteException is rethrown as the
 * unchecked RuntimeRemoteException.
 */
package maps.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;
import app.ui.handlers.ConnectionState;

import com.google.android.gms.maps.GoogleMapOptions;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.zzcb;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import maps.support.DeviceNameSource;

public final class MapCreateAction implements LifecycleAction {
    public final Activity activity;
    public final Bundle savedState;
    public final ConnectionState delegate;
    public final Bundle mapOptions;

    public MapCreateAction(ConnectionState connectionState, Activity activity, Bundle extraData, Bundle bundle2) {
        this.delegate = connectionState;
        this.activity = activity;
        // Mind the order: the third argument is the options bundle and the fourth is the saved
        // state.
        this.mapOptions = extraData;
        this.savedState = bundle2;
    }

    @Override
    public final int getState() {
        return 0;
    }

    @Override
    public final void run() {
        GoogleMapOptions googleMapOptions;
        // delegate.domain must be a DeviceNameSource, or the cast throws ClassCastException.
        DeviceNameSource beaconDeviceNameSource = ((DeviceNameSource)delegate.domain);
        Activity activity = this.activity;
        Bundle savedState = this.savedState;
        // mapOptions must not be null; a missing key gives null options, which are passed on as
        // they are.
        googleMapOptions = this.mapOptions.getParcelable("MapOptions");
        try {
            Bundle bundle = new Bundle();
            zzcb.zzb(savedState, bundle);
            IMapFragmentDelegate iMapFragmentDelegate = beaconDeviceNameSource.mapDelegate;
            // The delegate's call 2 (onInflate) takes activity, options and bundle in this order.
            iMapFragmentDelegate.onInflate(ObjectWrapper.wrap(activity), googleMapOptions, bundle);
            zzcb.zzb(bundle, savedState);
        } catch (RemoteException remoteException) {
            throw new RuntimeRemoteException(remoteException);
        }
    }
}
