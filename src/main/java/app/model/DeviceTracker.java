package app.model;

import android.util.LongSparseArray;

import app.lambda.KeyMapper;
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
    public final h3.a_2 storage;
    public final f0.c_2 executor;
    public long lastTime;
    public double longitude;
    public String countryCode;
    public double latitude;
    public final LongSparseArray devices = new LongSparseArray();

    public DeviceTracker(final Domain domain) {
        this.domain = domain;
        final Casa casa = domain.casa;
        this.executor = casa.sharedHelper;
        this.storage = new h3.a_2(
            casa,
            casa,
            h3.a_2.i,
            Q2.b_2.a,
            Q2.e_2.b
        );
        
        this.lastTime = 0L;
        // getSetting blocks, so the constructor waits for four setting reads in turn.
        this.countryCode = (String)this.getSetting(new d0.d_2("countryCode"), "");
        this.timezone = (String)this.getSetting(new d0.d_2("timezone"), "-");
        this.longitude = (Double) this.getSetting(new d0.d_2("longitude"), 0.0);
        this.latitude = (Double) this.getSetting(new d0.d_2("latitude"), 0.0);
    }

    /**
     * Writes only when dirty. While the domain is closing the file is skipped but dirty is still
     * cleared, so those changes are lost unless tracked again.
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
     * Waits only if the result has not arrived yet. An interrupt or a stored error is rethrown
     * instead of returning a value.
     */
    public Object getSetting(d0.d_2 key, Object defaultValue) {
        final f0.c_2 executor = this.executor;
        final kotlinx.coroutines.flow.Flow flow = executor.p.s();
        final F5.i_2 scopeContext = executor.q.l();
        final W5.o0_2 dispatcher = W5.F_2.b;
        final F5.i_2 flowContext = app.check.B0_2.c(dispatcher, scopeContext);
        final com.google.android.gms.internal.measurement.P1_2 publisher =
                new com.google.android.gms.internal.measurement.P1_2(flow, 22, flowContext);
        final t5.c_2 flowable = new t5.c_2(publisher);
        final t5.b_2 first = new t5.b_2(flowable);
        final KeyMapper mapper = new KeyMapper(6, key);
        final u5.b_2 mapped = new u5.b_2(first, mapper, 0);
        final m5.e_2 single = new u5.b_2(mapped, defaultValue, 1);
        final s5.a_2 observer = new s5.a_2(1);
        single.a(observer);
        // block until the value or an error arrives
        if (observer.getCount() != 0L) {
            try {
                observer.await();
            } catch (InterruptedException e) {
                observer.s = true;
                final n5.b_2 disposable = observer.r;
                if (disposable != null) {
                    disposable.a();
                }
                throw x5.b_2.b(e);
            }
        }
        final Throwable error = observer.q;
        if (error != null) {
            throw x5.b_2.b(error);
        }
        return observer.p;
    }

    /**
     * A new address is always stored with status 1 and marks the tracker dirty. An existing one
     * changes only when signature, level or mode differs; then updatedAt is refreshed and status
     * set to 1. Otherwise a status of 2 stays.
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
     * Resets status 2 to 1 without marking dirty, so this reaches disk only with a save caused by
     * another change.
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
     * The write is launched and not awaited. The context check below runs after launch, so its
     * IllegalArgumentException comes after the write has started.
     */
    public void putSetting(d0.d_2 key, Object value) {
        CallbackAdapter setSettingAction = new CallbackAdapter(key, 20, value);
        f0.c_2 executor = this.executor;
        W5.l0_2 errorHandler = new W5.l0_2(null);
        f0.b_2 block = new f0.b_2(executor, setSettingAction, null);
        W5.v_2 scope = executor.q;
        
        W5.x_2.b((b6.e_2) scope, errorHandler, block, 2);
        
        // Check for Job element in context
        F5.i_2 context = scope.l();
        W5.u_2 jobKey = W5.u_2.q;
        
        F5.i_2 plusResult = context.i(jobKey);
        
        if (plusResult.f(jobKey) != null) {
            String errorMessage = "Single context cannot contain job in it.Its lifecycle should be managed via Disposable handle. Had " + plusResult;
            throw new IllegalArgumentException(errorMessage.toString());
        }
    }

    public String toString() {
        return "DeviceTracker: ";
    }
}
