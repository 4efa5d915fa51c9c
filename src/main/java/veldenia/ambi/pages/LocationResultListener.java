/*
 * Serves two roles for LocationPickerPage. As a success listener for a location, it clears the
 * map, stores the location, updates the toolbar and moves the camera to it. As a callback for a
 * map of results, it asks for the location when every value passes the filter, and otherwise
 * leaves the picker by popping the back stack.
 */
package veldenia.ambi.pages;

import android.location.Location;

import androidx.activity.result.ActivityResultCallback;

import filters.NodeFilter;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.maps.GoogleMap;
import app.ui2.HostActivity;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.Map;

public final class LocationResultListener implements OnSuccessListener, ActivityResultCallback {
    public final LocationPickerPage owner;

    public LocationResultListener(LocationPickerPage owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object arg) {
        Location location = (Location) arg;
        LocationPickerPage pickerPage = owner;
        // primary must already hold the GoogleMap when a location arrives, or the cast or the
        // clear call fails.
        MultiHolder multiHolder = pickerPage.mapView;
        // The map is cleared before the new location is stored and shown.
        ((GoogleMap) multiHolder.primary).clear();
        pickerPage.currentLocation = location;
        // currentLocation is assigned before this call, so the toolbar setup reads the new
        // location.
        pickerPage.setupToolbarButtons();
        pickerPage.moveCameraTo(location);
    }

    @Override
    public void onActivityResult(Object value) {
        Map map = (Map) value;
        LocationPickerPage pickerPage = owner;
        // allMatch returns true on an empty stream, so an empty result map also leads to
        // requestLocation.
        if (map.values().stream().allMatch(new NodeFilter(9))) {
            pickerPage.requestLocation();
        } else {
            HostActivity activity = (Casa) pickerPage.requireActivity();
            byte[] data = UiUtils.data;
            activity.getSupportFragmentManager().popBackStack();
        }
    }
}
