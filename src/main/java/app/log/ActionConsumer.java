/*
 * Consumer that applies one action per accepted value, picked by kind and aimed at the fixed
 * target: append a string to a list, store an address's country code in a tracker and persist it,
 * remove a device from a bus by name, or set a record's state.
 */
package app.log;

import android.location.Address;

import java.util.ArrayList;
import java.util.function.Consumer;

import app.dali.DaliBus;
import app.dali.DaliDevice;
import app.device.DeviceRecord;
import app.device.DeviceState;
import app.model.BaseRecord;
import app.model.DeviceTracker;
import androidx.datastore.preferences.core.Preferences;

public final class ActionConsumer implements Consumer {
  public final int kind;
  public final Object target;

  // Marks each accepted record as removed.
  public ActionConsumer() {
    this.kind = 3;
    this.target = DeviceState.REMOVED;
  }

  public ActionConsumer(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void accept(Object value) {
    // Only kinds 0, 1 and 2 have their own case; every other kind, including the 3 from the
    // no-argument constructor, takes the default state assignment.
    switch (this.kind) {
      default:
        ((DeviceRecord) value).state = (DeviceState) this.target;
        break;
      case 0:
        ((ArrayList) this.target).add((String) value);
        break;
      case 2:
        BaseRecord device = (DaliDevice) value;
        DaliBus bus = (DaliBus) this.target;
        // A null device is skipped, so the bus map is left untouched.
        if (device != null)
          bus.devicesByKey.remove(device.name);
        break;
      case 1:
        Address address = (Address) value;
        DeviceTracker tracker = (DeviceTracker) this.target;
        tracker.countryCode = address.getCountryCode();
        // The field is set first, then the same value is written under the "countryCode"
        // preference key.
        tracker.putSetting(new Preferences.Key("countryCode"), tracker.countryCode);
    }
  }
}
