/*
 * A deferred map lifecycle step, state 1, that runs the delegate's onCreate. It passes the saved
 * state through a fresh Bundle and adds the owning fragment's MapOptions argument when there is
 * one. It then calls onCreate with that bundle and passes it back into savedState. A
 * RemoteException becomes a RuntimeRemoteException.
 */
package maps.lifecycle;

import android.os.Bundle;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.RuntimeRemoteException;
import app.ui.handlers.ConnectionState;

import com.google.android.gms.maps.internal.zzcb;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import maps.support.DeviceNameSource;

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
        // delegate.domain must be a DeviceNameSource, or the cast throws ClassCastException.
        DeviceNameSource bitmapDescriptorFactory = ((DeviceNameSource)delegate.domain);
        Bundle savedState = this.savedState;
        try {
            Bundle bundle = new Bundle();
            zzcb.zzb(savedState, bundle);
            // When the owner's arguments hold "MapOptions", they are added to the copy so the
            // delegate receives them alongside the saved state.
            Bundle arg1 = bitmapDescriptorFactory.owner.getArguments();
            // getArguments returns null for a fragment with no arguments, so both checks are
            // needed before the key is read.
            if (arg1 != null && arg1.containsKey("MapOptions")) {
                zzcb.zzc(bundle, "MapOptions", arg1.getParcelable("MapOptions"));
            }

            IMapFragmentDelegate iMapFragmentDelegate = bitmapDescriptorFactory.mapDelegate;
            // The delegate's call 3 (onCreate).
            iMapFragmentDelegate.onCreate(bundle);
            zzcb.zzb(bundle, savedState);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
