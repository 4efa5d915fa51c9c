/*
 * A night-mode condition source with two behaviours chosen by the constructor. Mode 0 reports
 * whether the device is in power-save mode; mode 1 reports whether it is currently night at the
 * last known location. createIntentFilter lists the broadcasts after which the condition may
 * change, getSize returns 2 for night or power-save and 1 otherwise, and dispose asks the owner to
 * apply night mode again. Mode 1 caches its answer and the time of the next recompute in the
 * binding's TwilightState, so calls before that time only read the cache.
 */
package app.ui2;

import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.util.Log;

import java.util.Calendar;

import app.base.ComponentBase;
import app.compat.ContextChecks;
import app.messaging.GenericItemBinding;

public final class AutoNightMode extends ComponentBase {

    public final Object source;
    public final int mode;
    public final AppDelegate owner;

    public AutoNightMode(AppDelegate connectionState, GenericItemBinding binding) {
        super(connectionState);
        // In mode 1 the source is a binding whose state, context and locationManager getSize casts
        // to TwilightState, Context and LocationManager.
        mode = 1;
        owner = connectionState;
        source = binding;
    }

    public AutoNightMode(AppDelegate connectionState, Context context) {
        super(connectionState);
        mode = 0;
        owner = connectionState;
        // In mode 0 the source is the power service taken from the application context.
        source = (PowerManager) context.getApplicationContext().getSystemService("power");
    }

    @Override
    public final IntentFilter createIntentFilter() {
        switch (mode) {
            case 0 : {
                IntentFilter intentforinterval = new IntentFilter();
                intentforinterval.addAction("android.os.action.POWER_SAVE_MODE_CHANGED");
                return intentforinterval;
            }
            default : {
                IntentFilter intentforinterval = new IntentFilter();
                intentforinterval.addAction("android.intent.action.TIME_SET");
                intentforinterval.addAction("android.intent.action.TIMEZONE_CHANGED");
                intentforinterval.addAction("android.intent.action.TIME_TICK");
                return intentforinterval;
            }
        }
    }

    @Override
    public final int getSize() {
        boolean isnight;
        Location location2;
        boolean update = false;
        switch (mode) {
            case 0 :
                // Power-save on gives 2; off gives 1.
                update = ((PowerManager) source).isPowerSaveMode();
                return update ? 2 : 1;
            default :
                GenericItemBinding binding = (GenericItemBinding) source;
                TwilightState twilightstate = (TwilightState) binding.state;
                long nighttime = System.currentTimeMillis();
                boolean flag = true;
                // The cached result is reused until nextUpdateTime has passed; after that it is
                // computed again from location.
                if (twilightstate.nextUpdateTime > nighttime) {
                    isnight = twilightstate.isNight;
                } else {
                    Context context = (Context) binding.context;
                    Location gpslocation = null;
                    Location networklocation = null;
                    int networklocationpermission = ContextChecks.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
                    // Each provider is queried only when its permission check returns 0. A query
                    // that fails is logged and leaves that location null.
                    if (networklocationpermission == 0) {
                        LocationManager locationmanager = (LocationManager) binding.locationManager;
                        try {
                            String networkprovider = "network";
                            networklocation =
                                    locationmanager.isProviderEnabled(networkprovider)
                                            ? locationmanager.getLastKnownLocation(networkprovider)
                                            : null;
                        } catch (Exception exception) {
                            Log.d("TwilightManager", "Failed to get last known location", exception);
                        }
                    }
                    int gpslocationpermission = ContextChecks.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION");
                    if (gpslocationpermission == 0) {
                        LocationManager locationmanager = (LocationManager) binding.locationManager;
                        try {
                            String gpsprovider = "gps";
                            gpslocation =
                                    locationmanager.isProviderEnabled(gpsprovider)
                                            ? locationmanager.getLastKnownLocation(gpsprovider)
                                            : null;
                        } catch (Exception exception) {
                            Log.d("TwilightManager", "Failed to get last known location", exception);
                        }
                    }
                    // The GPS fix is chosen when both fixes exist and it is newer, or when it is
                    // the only one. Otherwise the network fix is used, and that one may be null as
                    // well.
                    boolean networkislast =
                            gpslocation != null
                                    && networklocation != null
                                    ? gpslocation.getTime() > networklocation.getTime()
                                    : gpslocation != null;
                    location2 = networkislast ? gpslocation : networklocation;
                    boolean isnight2 = false;
                    if (location2 != null) {
                        long now = System.currentTimeMillis();
                        // One shared calculator is created on first use and then reused. Each
                        // calculate call overwrites its state, sunrise and sunset, so each value
                        // is read right after the call it belongs to.
                        if (TwilightCalculator.instance == null) {
                            TwilightCalculator.instance = new TwilightCalculator();
                        }
                        TwilightCalculator twilightstate2 = TwilightCalculator.instance;
                        twilightstate2.calculate(
                                location2.getLatitude(), location2.getLongitude(), now - 86400000L);
                        twilightstate2.calculate(location2.getLatitude(), location2.getLongitude(), now);
                        // Night is taken from today's calculation, where state 1 counts as night.
                        // Today's sunrise and sunset are saved before the next-day call overwrites
                        // them.
                        isnight2 = twilightstate2.state == 1 ? flag : false;
                        long myboolean = twilightstate2.sunrise;
                        long mylong = twilightstate2.sunset;
                        twilightstate2.calculate(
                                location2.getLatitude(), location2.getLongitude(), now + 86400000L);
                        long tomorrowSunrise = twilightstate2.sunrise;
                        long nextUpdate = myboolean;
                        // If today's sunrise or sunset is -1, the next check is 12 hours away.
                        // Otherwise the next check is today's sunrise if it has not passed, else
                        // today's sunset if it has not passed, else tomorrow's sunrise, plus one
                        // minute. For example, with sunrise 06:00, sunset 20:00 and now 14:00, the
                        // next check is 20:01.
                        if ((nextUpdate == -1L) || (mylong == -1L)) {
                            nextUpdate = 43200000L + now;
                        } else {
                            nextUpdate = now <= mylong ? now > nextUpdate ? mylong : nextUpdate : tomorrowSunrise;
                            nextUpdate = 60000L + nextUpdate;
                        }
                        // The answer and its expiry are written together, so the cache always
                        // pairs them.
                        twilightstate.isNight = isnight2;
                        twilightstate.nextUpdateTime = nextUpdate;
                        isnight = isnight2;
                    } else {
                        Log.i(
                                "TwilightManager",
                                "Could not get last known location. This is probably because the app does not"
                                        + " have any location permissions. Falling back to hardcoded sunrise/sunset"
                                        + " values.");
                        // When there is no location the result is not cached, so this fallback
                        // runs on every call. Values of this calendar field below 6, or 22 and
                        // above, count as night.
                        int nightcheckhour = Calendar.getInstance().get(11);
                        if (nightcheckhour < 6 || nightcheckhour >= 22) {
                            isnight = flag;
                        } else {
                            isnight = false;
                        }
                    }
                }
                return isnight ? 2 : 1;
        }
    }

    @Override
    public final void dispose() {
        // Both modes ask the owner to apply night mode with both flags set to true.
        AppDelegate connectionstate = owner;
        switch (mode) {
            case 0 :
                connectionstate.applyNightMode(true, true);
                return;
            default :
                connectionstate.applyNightMode(true, true);
                return;
        }
    }
}
