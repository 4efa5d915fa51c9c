/*
 * A deferred map lifecycle step, state 2, that puts the delegate's map view into container. run
 * empties container and passes the saved state through a fresh Bundle. It calls the delegate with
 * the wrapped inflater, the parent and that bundle while the thread's StrictMode policy is relaxed
 * to permit everything. Afterwards it restores the policy, passes the bundle back into savedState
 * and adds the unwrapped view. A RemoteException becomes a RuntimeRemoteException.
 */
package maps.lifecycle;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.RuntimeRemoteException;
import app.ui.handlers.ConnectionState;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.zzcb;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import maps.support.DeviceNameSource;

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
        // The views are removed before the remote call, so if the call throws the container is
        // left empty, and running the step again does not stack map views.
        container.removeAllViews();
        DeviceNameSource beaconDeviceNameSource = ((DeviceNameSource)delegate.domain);
        LayoutInflater layoutInflater = inflater;
        ViewGroup viewGroup = parent;
        Bundle bundle = savedState;
        IObjectWrapper iObjectWrapper;
        try {
            Bundle bundle_ = new Bundle();
            zzcb.zzb(bundle, bundle_);
            StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
            // The new policy starts from the current one and permits everything, so disk or
            // network access inside the delegate call raises no StrictMode violation on this
            // thread.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitAll().build());
            try {
                IMapFragmentDelegate iMapFragmentDelegate = beaconDeviceNameSource.mapDelegate;
                // The delegate's call 4 (onCreateView) answers with the wrapped map view.
                iObjectWrapper = iMapFragmentDelegate.onCreateView(ObjectWrapper.wrap(layoutInflater), ObjectWrapper.wrap(viewGroup), bundle_);
            } finally {
                // finally restores the caller's policy even when the delegate call throws.
                StrictMode.setThreadPolicy(threadPolicy);
            }
            zzcb.zzb(bundle_, bundle);
        } catch (RemoteException remoteException) {
            throw new RuntimeRemoteException(remoteException);
        }

        // unwrap returns the object the delegate wrapped, cast to View; it is added only after the
        // bundle has been passed back.
        container.addView((View)ObjectWrapper.unwrap(iObjectWrapper));
    }
}
