package maps.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import app.errors.InitializationException;
import app.ui.handlers.ConnectionState;

import com.google.android.gms.maps.GoogleMapOptions;

import maps.binder.ParcelWriter;
import maps.internal.BundleHelper;
import maps.internal.MapFragmentDelegateProxy;
import maps.support.DeviceNameSource;

/**
 * Lifecycle action with state 0 that passes the activity, map options and saved state to the map
 * delegate.
 */
public final class MapCreateAction implements LifecycleAction {
    public final Activity activity;
    public final Bundle savedState;
    public final ConnectionState delegate;
    public final Bundle mapOptions;

    public MapCreateAction(ConnectionState connectionState, Activity activity, Bundle extraData, Bundle bundle2) {
        this.delegate = connectionState;
        this.activity = activity;
        this.mapOptions = extraData;
        this.savedState = bundle2;
    }

    @Override
    public final int getState() {
        return 0;
    }

    /**
     * mapOptions must not be null; without a "MapOptions" entry, null options are written.
     */
    @Override
    public final void run() {
        GoogleMapOptions googleMapOptions;
        DeviceNameSource beaconDeviceNameSource = ((DeviceNameSource)delegate.domain);
        Activity activity = this.activity;
        Bundle savedState = this.savedState;
        googleMapOptions = this.mapOptions.getParcelable("MapOptions");
        try {
            // The saved state is sent as a copy and copied back afterwards.
            Bundle bundle = new Bundle();
            BundleHelper.copy(savedState, bundle);
            MapFragmentDelegateProxy iMapFragmentDelegate = (MapFragmentDelegateProxy)beaconDeviceNameSource.mapDelegate;
            Parcel parcel = iMapFragmentDelegate.D();
            // Parcel contents are read back in write order, so activity, options and bundle must
            // stay in this order.
            ParcelWriter.writeStrongInterface(parcel, new WrappedObject(activity));
            ParcelWriter.writeParcelable(parcel, googleMapOptions);
            ParcelWriter.writeParcelable(parcel, bundle);
            iMapFragmentDelegate.H(parcel, 2);
            BundleHelper.copy(bundle, savedState);
        } catch (RemoteException remoteException) {
            throw new InitializationException(remoteException, 13);
        }
    }
}
