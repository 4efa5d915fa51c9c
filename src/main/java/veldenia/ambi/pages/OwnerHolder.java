package veldenia.ambi.pages;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Holds a LocationPickerPage reference that is fixed at construction, and hands the page its map
 * once the map fragment has it ready.
 */
public final class OwnerHolder implements OnMapReadyCallback {
   public final LocationPickerPage owner;

   public OwnerHolder(LocationPickerPage owner) {
      this.owner = owner;
   }

   /**
    * The page's map calls do nothing until mapView is set, so the camera is moved to the location
    * picked, or else the place the page was opened with (its locate action moves it), only now;
    * opened with neither, the page asks for the device's.
    */
   @Override
   public void onMapReady(GoogleMap map) {
      owner.mapView = new MultiHolder(map);
      owner.moveCameraTo(owner.currentLocation != null ? owner.currentLocation : owner.lastKnownLocation);
      if (owner.currentLocation == null && owner.lastKnownLocation == null) {
         owner.requestLocation();
      }
   }
}
