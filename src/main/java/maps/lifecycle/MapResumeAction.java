package maps.lifecycle;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.w_2;

import app.errors.InitializationException;
import app.ui.handlers.ConnectionState;

import maps.binder.ParcelWriter;
import maps.internal.BundleHelper;
import maps.internal.MapFragmentDelegateProxy;
import maps.support.DeviceNameSource;

/**
 * Lifecycle action with state 1 that sends the saved state, plus any map options, to the map
 * delegate.
 */
public final class MapResumeAction implements LifecycleAction {
    public final Bundle savedState;
    public final ConnectionState delegate;

    public MapResumeAction(ConnectionState connectionState, Bundle bundle) {
        this.delegate = connectionState;
        this.savedState = bundle;
    }

    @Override
    public final int getState() {
        return 1;
    }

    @Override
    public final void run() {
        DeviceNameSource bitmapDescriptorFactory = ((DeviceNameSource)delegate.domain);
        Bundle savedState = this.savedState;
        try {
            Bundle bundle = new Bundle();
            BundleHelper.copy(savedState, bundle);
            // When the owner's bundle u holds "MapOptions", they are added to the copy so the
            // delegate receives them alongside the saved state.
            Bundle arg1 = ((w_2)bitmapDescriptorFactory.owner).u;
            if (arg1 != null && arg1.containsKey("MapOptions")) {
                BundleHelper.putParcelable(bundle, "MapOptions", arg1.getParcelable("MapOptions"));
            }

            MapFragmentDelegateProxy iMapFragmentDelegate = (MapFragmentDelegateProxy)bitmapDescriptorFactory.mapDelegate;
            Parcel parcel = iMapFragmentDelegate.D();
            ParcelWriter.writeParcelable(parcel, bundle);
            iMapFragmentDelegate.H(parcel, 3);
            // Results in the copy are written back into savedState.
            BundleHelper.copy(bundle, savedState);
        } catch (RemoteException e) {
            throw new InitializationException(e, 13);
        }
    }
}
