package maps.support;

import android.os.RemoteException;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.zzas;
import com.google.android.gms.maps.model.RuntimeRemoteException;

/**
 * The map fragment's created delegate: the fragment that owns the map and the remote
 * IMapFragmentDelegate that the lifecycle steps are sent to.
 */
public final class DeviceNameSource {
    public final Fragment owner;
    public final IMapFragmentDelegate mapDelegate;

    public DeviceNameSource(Fragment owner, IMapFragmentDelegate mapDelegate) {
        this.owner = owner;
        this.mapDelegate = mapDelegate;
    }

    /** Hands callback the map once the delegate has one. */
    public void attach(final OnMapReadyCallback callback) {
        try {
            mapDelegate.getMapAsync(new zzas() {
                @Override
                public void zzb(IGoogleMapDelegate map) throws RemoteException {
                    callback.onMapReady(new GoogleMap(map));
                }
            });
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
