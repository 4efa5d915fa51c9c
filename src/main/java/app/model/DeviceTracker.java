/*
 * Keeps per-device state keyed by a long address, together with country, time zone and location
 * settings kept in a preferences DataStore. track creates or updates DeviceState entries and sets
 * the shared dirty flag when anything changes. save writes all entries to devices.plist in the
 * domain's data directory and clears that flag. Settings are read with getSetting, which blocks
 * the caller, and written with putSetting, which runs in the executor's coroutine scope. The
 * constructor reads the four setting fields once, so later putSetting calls do not update them.
 */
package app.model;

import android.util.LongSparseArray;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKt;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.flow.FlowKt;

import app.coroutine.JobCanceller;
import app.log.DeviceLog;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.CallbackAdapter;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceTracker {
    public final Domain domain;
    public boolean dirty;
    public String timezone;
    public final FusedLocationProviderClient storage;
    public final JobCanceller executor;
    public long lastTime;
    public double longitude;
    public String countryCode;
    public double latitude;
    /**
     * Maps address to DeviceState; within this class, only track adds entries.
     */
    public final LongSparseArray devices = new LongSparseArray();
    public final com.google.android.gms.location.FusedLocationProviderClient locationClient;

    /**
     * Makes four blocking DataStore reads, so building a tracker waits for the settings flow to
     * emit. The Double casts need the stored values to be Doubles; absent keys fall back to 0.0.
     */
    public DeviceTracker(final Domain domain) {
        this.domain = domain;
        final Casa casa = domain.casa;
        this.executor = casa.sharedHelper;
        this.locationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(casa);
        this.storage = LocationServices.getFusedLocationProviderClient(casa);
        
        this.lastTime = 0L;
        this.countryCode = (String)this.getSetting(new Preferences.Key("countryCode"), "");
        this.timezone = (String)this.getSetting(new Preferences.Key("timezone"), "-");
        this.longitude = (Double) this.getSetting(new Preferences.Key("longitude"), 0.0);
        this.latitude = (Double) this.getSetting(new Preferences.Key("latitude"), 0.0);
    }

    /**
     * Does nothing unless dirty. Each entry is written as the positional array from
     * DeviceState.toJsonArray under "devices". While the domain is closing the file is not
     * written, but dirty is still cleared.
     */
    public void save() {
        if (this.dirty) {
            JSONObject jsonData = new JSONObject();
            JSONArray devicesArray = new JSONArray();
            
            final LongSparseArray devices = this.devices;
            int size = devices.size();
            for (int i = 0; i < size; i++) {
                DeviceState state = (DeviceState) devices.valueAt(i);
                if (state != null) {
                    devicesArray.put(state.toJsonArray());
                }
            }
            
            try {
                jsonData.put("devices", (Object)devicesArray);
            } catch (JSONException e) {
                DeviceLog.error(this + " export " + e, e);
            }
            
            File dataFile = new File(this.domain.getDataDir(), "devices.plist");
            if (!this.domain.closing) {
                UiUtils.writeJson(dataFile, jsonData);
            }
            this.dirty = false;
        }
    }

    /**
     * The result comes back as Object, and the caller casts it to the key's type, as the
     * constructor does.
     */
    public Object getSetting(Preferences.Key key, Object defaultValue) {
        final JobCanceller executor = this.executor;
        final DataStore dataStore = executor.context;
        // The first value of the settings flow, read on the calling thread; the key's value, or
        // defaultValue when the key is not set.
        final Preferences preferences;
        try {
        preferences = (Preferences) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> FlowKt.first(dataStore.getData(), continuation));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        final Object value = preferences.get(key);
        return value != null ? value : defaultValue;
    }

    /**
     * A new address gets status 1 and marks the tracker dirty. For a known address, an unchanged
     * report touches nothing. Any difference in level, mode or version updates that field,
     * refreshes updatedAt, sets status to 1 and marks the tracker dirty. Example: stored level 3
     * with a report of level 4 and the same mode and version changes only level, updatedAt and
     * status.
     */
    public void track(int level, int mode, long address, long version) {
        final LongSparseArray devices = this.devices;
        final DeviceState existing = (DeviceState) devices.get(address);

        if (existing == null) {
            DeviceState newState = new DeviceState();
            newState.id = address;
            newState.updatedAt = System.currentTimeMillis();
            newState.signature = version;
            newState.level = level;
            newState.mode = mode;
            newState.status = 1;
            this.dirty = true;
            devices.put(address, newState);
        } else {
            boolean changed = false;
            if (existing.signature != version) {
                existing.signature = version;
                changed = true;
            }
            if (existing.level != level) {
                existing.level = level;
                changed = true;
            }
            if (existing.mode != mode) {
                existing.mode = mode;
                changed = true;
            }
            if (changed) {
                existing.updatedAt = System.currentTimeMillis();
                existing.status = 1;
                this.dirty = true;
            }
        }
    }

    /**
     * Moves every entry with status 2 back to status 1 without touching dirty or updatedAt, so
     * save skips this change unless something else marks the tracker dirty.
     */
    public void clearPending() {
        final LongSparseArray devices = this.devices;
        int size = devices.size();

        for (int i = 0; i < size; i++) {
            DeviceState record = (DeviceState) devices.valueAt(i);
            if (record != null && record.status == 2) {
                record.status = 1;
            }
        }
    }

    /**
     * The write is launched and not awaited.
     */
    public void putSetting(Preferences.Key key, Object value) {
        JobCanceller executor = this.executor;
        final DataStore dataStore = executor.context;
        // The edit runs later in executor.scope, so a getSetting call made right after may still
        // return the previous value.
        BuildersKt.launch(executor.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> PreferencesKt.edit(dataStore, (preferences, inner) -> {
                    preferences.set(key, value);
                    return Unit.INSTANCE;
                }, (Continuation) continuation));
    }

    /**
     * Serves as the prefix of this class's log messages.
     */
    public String toString() {
        return "DeviceTracker: ";
    }
}
