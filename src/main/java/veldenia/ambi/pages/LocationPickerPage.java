/*
 * Map screen where a location is picked and handed back to a NetworkSettingsPage. The map is
 * requested asynchronously from a child map fragment. The toolbar shows a locate button while
 * nothing is picked but a last known location exists, and a done button otherwise. With fine and
 * coarse location permission, locating asks the fused location provider for its last location.
 * Without that permission, the missing ones are requested through the launcher registered in
 * onCreate. Done copies the picked location into the settings page through editor and pops the
 * back stack.
 */
package veldenia.ambi.pages;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.log.DisplayUtils;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;

public class LocationPickerPage extends BaseScreenFragment {
    /**
     * Link back to the settings page. It has to be set before done is pressed, since onClick
     * dereferences it without a check.
     */
    public PageDismissListener2 editor;
    public Location currentLocation;
    public Location lastKnownLocation;
    /**
     * Holds the map. While it is null, moveCameraTo and requestLocation return at once.
     */
    public MultiHolder mapView;
    public androidx.activity.result.ActivityResultLauncher permissionLauncher;

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The picked location survives recreation under the key written in onSaveInstanceState.
        if (savedInstanceState != null) {
            this.currentLocation = (Location)savedInstanceState.getParcelable("location");
        }

        View view = inflater.inflate(2131492992, container, false);
        // The map fragment lives in this page's child fragment manager. If it is not found,
        // getMapAsync is never called.
        SupportMapFragment fragment = (SupportMapFragment)this.getChildFragmentManager().findFragmentById(2131296798);
        if (fragment != null) {
            final OwnerHolder callback = new OwnerHolder(this);
            // The map callback may only be registered on the main thread; the fragment calls it
            // at once when the map is ready, or queues it until then.
            fragment.getMapAsync(callback);
        }

        return view;
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar actionBar = this.obtainToolbarController();
        if (actionBar != null) {
            actionBar.setTitleRes(2131821836);
            // Example: nothing picked yet and a last known location present gives the icon-only
            // locate button. Every other case shows done, enabled only when currentLocation is
            // set.
            if (this.currentLocation == null && this.lastKnownLocation != null) {
                actionBar.showTrailingPair("", "locate", UiUtils.getDrawable(((Casa)this.requireActivity()).getResources(), 2131231054), this, true);
            } else {
                String label = UiUtils.getString((Casa)this.requireActivity(), 2131820659);
                Location location = this.currentLocation;
                boolean enabled = false;
                if (location != null) {
                    enabled = true;
                }

                actionBar.showTrailingPair(label, "done", (Drawable)null, this, enabled);
            }
        }

    }

    public final void moveCameraTo(Location location) {
        if (this.mapView == null) {
            return;
        } else if (location == null) {
            return;
        } else {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            LatLng latLang = new LatLng(latitude, longitude);
            // Zoom level 14 with no tilt and no bearing, centered on the given location.
            CameraPosition cameraPosition = new CameraPosition(latLang, 14.0F, 0.0F, 0.0F);
            MultiHolder map = this.mapView;
            // CameraUpdateFactory turns the camera position into a camera update, which moves the
            // map camera.
            ((GoogleMap)map.primary).moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    public final void requestLocation() {
        if (this.mapView == null) {
            return;
        } else {
            if (DisplayUtils.hasPermissions((Casa)this.requireActivity(), "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")) {
                this.mapView.setEnabledFlag(true);
                // The map's own my-location button stays off in both branches; the toolbar's
                // locate button is used instead.
                this.mapView.getUiSettings().setMyLocationButtonEnabled(false);
                Casa casa = (Casa)this.requireActivity();
                // The fused location client's last known location (its read call 2414).
                LocationServices.getFusedLocationProviderClient(casa).getLastLocation().addOnSuccessListener((Casa)this.requireActivity(), new LocationResultListener(this));
            } else {
                this.mapView.setEnabledFlag(false);
                this.mapView.getUiSettings().setMyLocationButtonEnabled(false);
                // Only the missing permissions are passed to the launcher, converted from the list
                // to a String array by toArray.
                if (!DisplayUtils.hasPermissions((Casa)this.requireActivity(), "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")) {
                    this.permissionLauncher.launch(DisplayUtils.getMissingPermissions((Casa)this.requireActivity(), Arrays.asList(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}).toArray(UiUtils.emptyStrings)));
                }
            }

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate((Bundle)null);
        androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions contract = new androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions();
        // registerForActivityResult must be called before the fragment is started, so the launcher
        // is created here and only launched later from requestLocation.
        permissionLauncher = registerForActivityResult(contract, new LocationResultListener(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // With nothing picked, no key is written, and on recreation createChildView leaves
        // currentLocation null.
        Location location = this.currentLocation;
        if (location != null) {
            outState.putParcelable("location", location);
        }

    }

    @Override
    public final void onClick(View view) {
        if (view.getTag() == "back") {
            Casa casa = (Casa)this.requireActivity();
            byte[] buffer = UiUtils.buffer;
            casa.getSupportFragmentManager().popBackStack();
        } else if (view.getTag() == "locate") {
            this.requestLocation();
        } else if (view.getTag() == "done") {
            PageDismissListener2 listener = this.editor;
            Location location = this.currentLocation;
            NetworkSettingsPage page = listener.page;
            // netLocation is assigned even when null. The settings page is marked changed and its
            // text refreshed only for a picked location.
            page.netLocation = location;
            if (location != null) {
                page.settingsChanged = true;
                page.updateLocationText();
            }

            Casa casa = (Casa)this.requireActivity();
            byte[] buffer = UiUtils.buffer;
            // Both back and done leave the page by popping the activity's back stack.
            casa.getSupportFragmentManager().popBackStack();
        }
    }
}
