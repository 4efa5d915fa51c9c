package maps.lifecycle;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.errors.InitializationException;
import app.ui.handlers.ConnectionState;

import maps.binder.ParcelWriter;
import maps.internal.BundleHelper;
import maps.internal.MapFragmentDelegateProxy;
import maps.support.DeviceNameSource;

/**
 * Lifecycle action with state 2 that asks the map delegate for its view and puts it in the
 * container.
 */
public final class MapViewCreateAction implements LifecycleAction {
    public final FrameLayout container;
    public final LayoutInflater inflater;
    public final ViewGroup parent;
    public final Bundle savedState;
    public final ConnectionState delegate;

    public MapViewCreateAction(ConnectionState connectionState, FrameLayout frameLayout, LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.delegate = connectionState;
        this.container = frameLayout;
        this.inflater = layoutInflater;
        this.parent = viewGroup;
        this.savedState = bundle;
    }

    @Override
    public final int getState() {
        return 2;
    }

    @Override
    public final void run() {
        ViewGroup container = this.container;
        // Cleared first so the container holds only the new map view; if the remote call fails it
        // stays empty.
        container.removeAllViews();
        DeviceNameSource beaconDeviceNameSource = ((DeviceNameSource)delegate.domain);
        LayoutInflater layoutInflater = inflater;
        ViewGroup viewGroup = parent;
        Bundle bundle = savedState;
        IWrappedObject iObjectWrapper;
        try {
            Bundle bundle_ = new Bundle();
            BundleHelper.copy(bundle, bundle_);
            // Disk and network checks are lifted for the remote call; the old policy is restored
            // in finally even when the call throws.
            StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitAll().build());
            try {
                MapFragmentDelegateProxy iMapFragmentDelegate = (MapFragmentDelegateProxy)beaconDeviceNameSource.mapDelegate;
                Parcel obtain = iMapFragmentDelegate.D();
                ParcelWriter.writeStrongInterface(obtain, new WrappedObject(layoutInflater));
                ParcelWriter.writeStrongInterface(obtain, new WrappedObject(viewGroup));
                ParcelWriter.writeParcelable(obtain, bundle_);
                // The returned parcel carries the view binder and is recycled once read.
                Parcel parcel = iMapFragmentDelegate.C(obtain, 4);
                iObjectWrapper = WrappedObject.fromBinder(parcel.readStrongBinder());
                parcel.recycle();
            } finally {
                StrictMode.setThreadPolicy(threadPolicy);
            }
            BundleHelper.copy(bundle_, bundle);
        } catch (RemoteException remoteException) {
            throw new InitializationException(remoteException, 13);
        }

        // Added only after the saved state has been copied back and the thread policy restored.
        container.addView((View)WrappedObject.unwrap(iObjectWrapper));
    }
}
