/*
 * Adapts one object to many unrelated callback interfaces. Each instance holds an integer kind and
 * a target object, and every interface method casts the target to the type that method expects and
 * acts on it. Methods with several behaviours (verify, the DisplayUtils onResult, execute and
 * onComplete) switch on kind, so the pair passed to the constructor must match the callback the
 * instance is registered as. A mismatched target fails with ClassCastException only when the
 * callback fires. The kind-3 execute branch builds a kind-6 instance over the same store and
 * passes it as the handler for its count query.
 */
package app.actions;


import model.Network2;
import app.ble.Command;
import app.ble.Command2;
import app.ble.StatusField;
import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.RequestVerifier;
import app.cloud.network.ResponseCallback;
import app.cloud.network.StatusListener;
import app.dali.Dali2DeviceReader;
import app.dali.DaliDevice;
import app.dali.DaliStatusScan;
import app.dali.DeviceReader;
import app.dali.PeriodicTask;
import app.hue.HueGateway;
import app.model.Unit;
import app.pairing.SelectionState;
import app.recyclerview.ItemSpanProvider;
import app.view.AnimationTrigger;

import app.log.Callback;
import app.log.DeviceLog;
import app.log.DisplayUtils;
import app.log.ValueItem;
import app.log.VarIntDataInput;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import app.storage.SqliteStore;
import app.dispatch.TaskDispatcher;
import app.messaging.FormState;
import functional.Mapper;
import metrics.GlobalLogResult;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection;

import androidx.legacy.content.WakefulBroadcastReceiver;
import app.messaging.BindRequest;
import app.messaging.MessagingHelper;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import android.animation.ObjectAnimator;
import android.graphics.ColorFilter;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import veldenia.ambi.core.view.DeviceCellView;
import veldenia.ambi.core.view.recyclerView.CenterFlexboxLayoutManager;
import veldenia.ambi.core.view.recyclerView.CustomSwipeRefreshLayout;
import veldenia.ambi.gateway.hue.HueConnector;
import veldenia.ambi.pages.NetworkTagClickListener;
import veldenia.ambi.pages.PageListener;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared callback; {@code kind} selects the behaviour applied to {@code target}.
 */
public final class ActionDispatcher implements Callback, CriticalSection, Mapper, AccessibilityViewCommand, Continuation, OnCompleteListener, AnimationTrigger, ItemSpanProvider, OnRefreshListener, SimpleLottieValueCallback<ColorFilter>, RequestVerifier, Command2, ResponseCallback, StatusListener {
    /**
     * Selects the branch in the methods that switch on it; methods without a switch ignore it.
     */
    public final int kind;
    /**
     * Object every callback acts on; its runtime type must match the callback invoked, for example
     * a SqliteStore for apply or a CenterFlexboxLayoutManager for spanSizeAt.
     */
    public final Object target;

    public ActionDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Walks every remaining cursor row, reading column 0 as an int and column 1 as a string, and
     * records each pair as a drop with reason MESSAGE_TOO_OLD; it returns null and does not close
     * the cursor.
     */
    @Override
    public Object apply(Object obj) {
        SqliteStore store = (SqliteStore) this.target;
        // Calling getClass on a null target throws NullPointerException before any row is read.
        store.getClass();
        Cursor cursor = (Cursor) obj;
        while (cursor.moveToNext()) {
            store.recordDrop(cursor.getInt(0), com.google.android.datatransport.runtime.firebase.transport.LogEventDropped.Reason.MESSAGE_TOO_OLD, cursor.getString(1));
        }
        return null;
    }

    /**
     * The position is ignored, so every item spans the layout manager's full column count.
     */
    @Override
    public int spanSizeAt(int position) {
        CenterFlexboxLayoutManager layoutManager = (CenterFlexboxLayoutManager) this.target;
        return layoutManager.getColumnCount();
    }

    @Override
    public void onResult(int code, Object response) {
        // The status code is ignored; only a JSONArray response is processed, and any other
        // response is dropped without notice.
        HueConnector hueConnector = (HueConnector) this.target;
        hueConnector.getClass();
        if (response instanceof JSONArray) {
            JSONArray bridges = (JSONArray) response;
            int length = bridges.length();
            for (int index = 0; index < length; index++) {
                // optJSONObject yields null for entries that are not objects, and those entries
                // are skipped.
                JSONObject bridge = bridges.optJSONObject(index);
                if (bridge != null) {
                    String bridgeId = bridge.optString("id", null);
                    String ipAddress = bridge.optString("internalipaddress", null);
                    String macAddress = bridge.optString("macaddress", null);
                    String bridgeKey = null;
                    String url = (ipAddress == null || ipAddress.isEmpty()) ? null : "http://".concat(ipAddress).concat("/");
                    if (macAddress != null && !macAddress.isEmpty()) {
                        // Colons are stripped, so a MAC written as six colon-separated pairs
                        // becomes a 12-character key.
                        bridgeKey = macAddress.replace(":", "");
                    }
                    // Without a MAC address, derive it from the 16-character bridge id
                    if (bridgeKey == null && bridgeId != null && bridgeId.length() == 16) {
                        // Characters 0-5 and 10-15 are kept, dropping characters 6-9, so a
                        // 16-character id also yields a 12-character key.
                        bridgeKey = bridgeId.substring(0, 6).concat(bridgeId.substring(10));
                    }
                    // A bridge is reported only when both a key and a URL were found; the gateway
                    // is built around the connector itself.
                    if (bridgeKey != null && url != null) {
                        hueConnector.onBridgeFound(new HueGateway(hueConnector, bridgeKey, url));
                    }
                }
            }
        }
    }

    /**
     * Converts a finished task's Bundle into a registration token string, turning every failure
     * into an exception.
     */
    @Override
    public Object then(Task task) throws IOException {
        ((MessagingHelper) this.target).getClass();
        Object result;
        synchronized (task) {
            // Reading an unfinished task fails this precondition with IllegalStateException, so
            // this must run only once the task is complete.
            Preconditions.checkState(task.isComplete(), "Task is not yet complete");
            if (task.isCanceled()) {
                throw new CancellationException("Task is already canceled.");
            }
            // IOExceptions are rethrown unchanged, while any other task exception is wrapped in
            // RuntimeExecutionException.
            if (IOException.class.isInstance(task.getException())) {
                throw IOException.class.cast(task.getException());
            }
            Exception exception = task.getException();
            if (exception != null) {
                throw new com.google.android.gms.tasks.RuntimeExecutionException(exception);
            }
            result = task.getResult();
        }
        Bundle bundle = (Bundle) result;
        // A null result bundle is treated as the service giving no answer.
        if (bundle == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        String registrationId = bundle.getString("registration_id");
        // Keys are tried in order registration_id, unregistered, error: a bundle with only
        // error=RST throws INSTANCE_ID_RESET, error=X throws IOException(X), and a bundle with
        // none of the three is logged and reported as SERVICE_NOT_AVAILABLE.
        if (registrationId == null) {
            registrationId = bundle.getString("unregistered");
            if (registrationId == null) {
                String error = bundle.getString("error");
                if ("RST".equals(error)) {
                    throw new IOException("INSTANCE_ID_RESET");
                }
                if (error != null) {
                    throw new IOException(error);
                }
                Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        }
        return registrationId;
    }

    @Override
    public void verify(DaliRequest daliRequest) {
        switch (this.kind) {
            case 20:
                // Kind 20 forwards only ready requests to the wrapped verifier and drops the rest.
                if (daliRequest.ready) {
                    ((RequestVerifier) this.target).verify(daliRequest);
                    return;
                }
                return;
            case 24:
                // Kind 24 handles the end of a device reader's active request; a request that is
                // not ready is logged as a failure, to the unit's network log when the device has
                // a unit and to the device log otherwise.
                DeviceReader deviceReader = (DeviceReader) this.target;
                deviceReader.getClass();
                if (!daliRequest.ready) {
                    DaliDevice daliDevice = deviceReader.device;
                    if (daliDevice.getUnit() != null) {
                        Network2.logNetworkMessage(daliDevice.getUnit().context, "DALI I/O failed:" + daliRequest);
                    } else {
                        app.log.DeviceLog.warn("DALI I/O failed");
                    }
                }
                app.log.DeviceLog.logWithTime("DALIDeviceReader: ACTIVE I/O REQUEST FINISHED");
                app.log.DeviceLog.info(daliRequest.label + " finished " + daliRequest);
                // Clearing io leaves the reader with no active request, whether or not the request
                // succeeded.
                deviceReader.io = null;
                return;
            case 25:
                DaliDevice device = (DaliDevice) this.target;
                // Kind 25 ignores the request; only a non-null device with tag "50" has memory
                // bank 1 read, and the bytes are parsed as OEM info only when the read returns
                // some.
                if (device != null && device.hasTag("50")) {
                    byte[] bytes = device.readMemoryBank(1);
                    if (bytes != null) {
                        new Dali2DeviceReader(device).parseOemInfo(bytes);
                        return;
                    }
                    return;
                }
                return;
            case 26:
                PeriodicTask task = (DaliStatusScan) this.target;
                task.getClass();
                Unit unit = daliRequest.unit;
                if (unit != null) {
                    app.log.DeviceLog.info("DALI STATUS: done with " + unit.getUnitLabel());
                }
                // Kind 26 moves the status scan to state 2 whatever the request's outcome.
                task.state = 2;
                return;
            default:
                ((Runnable) this.target).run();
                return;
        }
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        // The accessibility action is performed as a click on the drag handle, and its result says
        // whether the click was handled.
        BottomSheetDragHandleView dragHandleView = (BottomSheetDragHandleView) this.target;
        return dragHandleView.performClick();
    }

    @Override
    public void onResult(DisplayUtils result) {
        // Only ValueItem results are applied, and any other result leaves the live data untouched.
        // Kinds 0 and 1 publish the value as an ItemKey, and every other kind publishes it as a
        // List of units, so a value of another type throws ClassCastException.
        switch (this.kind) {
            case 0:
                app.messaging.FormState formState = (app.messaging.FormState) this.target;
                formState.getClass();
                if (result instanceof ValueItem) {
                    formState.liveData().setValue((ItemKey) ((ValueItem) result).value);
                    return;
                }
                return;
            case 1:
                ViewState viewState = (ViewState) this.target;
                viewState.getClass();
                if (result instanceof ValueItem) {
                    // getLiveData creates the MutableLiveData on first use, so this call never
                    // meets a null field.
                    viewState.getLiveData().setValue((ItemKey) ((ValueItem) result).value);
                    return;
                }
                return;
            default:
                SelectionState selectionState = (SelectionState) this.target;
                selectionState.getClass();
                if (result instanceof ValueItem) {
                    selectionState.getLiveUnits().setValue((List) ((ValueItem) result).value);
                    return;
                }
                return;
        }
    }

    @Override
    public void onRefresh() {
        // The refresh indicator is stopped first, and the layout's own listener is called only
        // when one is set.
        CustomSwipeRefreshLayout customSwipeRefreshLayout = (CustomSwipeRefreshLayout) this.target;
        customSwipeRefreshLayout.setRefreshing(false);
        OnRefreshListener refreshListener = customSwipeRefreshLayout.refreshListener;
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Parses a status reply into a level and two long values and passes them to the page listener;
     * the command argument is not used.
     */
    @Override
    public void onResult(Unit unit, Command command, VarIntDataInput dataInput) {
        if (unit == null || dataInput == null) {
            return;
        }
        PageListener pageListener = (PageListener) this.target;
        if (pageListener == null) {
            return;
        }
        // Any field absent from the reply is reported as 0.
        long firstValue = 0;
        long secondValue = 0;
        int level = 0;
        try {
            // Records are: type code byte, length byte, then that many value bytes
            while (dataInput.available() >= 2) {
                int typeCode = dataInput.readByte() & 255;
                StatusField field = Arrays.stream(StatusField.VALUES).filter(f -> f.code == typeCode).findFirst().orElse(null);
                int length = dataInput.readByte() & 255;
                // A value is read only when its declared length fits in the remaining input.
                if (length <= dataInput.available()) {
                    byte[] bytes = dataInput.readBytes(length);
                    // Ordinal 0 sets firstValue, ordinal 1 sets level from the first byte as
                    // 0-255, and ordinal 2 sets secondValue; other fields are read and discarded,
                    // and a repeated field overwrites the earlier value.
                    int ordinal = field.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal == 2) {
                                secondValue = UiUtils.bytesToLong(bytes);
                            }
                        } else {
                            level = bytes[0] & 255;
                        }
                    } else {
                        firstValue = UiUtils.bytesToLong(bytes);
                    }
                }
            }
            // Reached only when the loop ends without an IOException; an IOException drops the
            // whole reply without notifying the listener.
            pageListener.onLicenseInfo(level, firstValue, secondValue);
        } catch (IOException e) {
        }
    }

    /**
     * The frame info is not consulted, and the field is read on each call, so later changes to the
     * icon's filter are picked up.
     */
    @Override
    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
        // Kind 14: every matched path takes the header icon's current color filter.
        return ((veldenia.ambi.core.view.HeaderIconButtonView) this.target).colorFilter;
    }

    /**
     * Starts the cell's animator only when the cell is highlighted and an animator exists;
     * otherwise nothing happens.
     */
    @Override
    public void startPendingAnimation() {
        DeviceCellView deviceCellView = (DeviceCellView) this.target;
        if (deviceCellView.highlighted) {
            ObjectAnimator objectAnimator = deviceCellView.animator;
            if (objectAnimator != null) {
                objectAnimator.start();
            }
        }
    }

    /**
     * The code is ignored and a null target is tolerated; the status text is posted with false as
     * the second argument.
     */
    @Override
    public void onStatus(String status, int code) {
        NetworkTagClickListener networkTagClickListener = (NetworkTagClickListener) this.target;
        if (networkTagClickListener != null) {
            networkTagClickListener.postStatus(status, false);
        }
    }

    @Override
    public Object execute() {
        switch (this.kind) {
            case 2: {
                // Kind 2 runs the dropped-event query in a transaction, hands the cursor to
                // readSingle with a kind-4 TaskDispatcher holding the store, an empty map and a
                // new FormState, and returns the outcome as a GlobalLogResult.
                SqliteStore store = (SqliteStore) ((com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore) this.target);
                store.getClass();
                FormState builder = new FormState();
                HashMap map = new HashMap();
                SQLiteDatabase database = store.getDatabase();
                database.beginTransaction();
                GlobalLogResult metrics;
                try {
                    metrics = (GlobalLogResult) SqliteStore.readSingle(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new TaskDispatcher(store, map, builder, 4));
                    database.setTransactionSuccessful();
                } finally {
                    // endTransaction commits only when setTransactionSuccessful was reached, so an
                    // exception rolls the work back.
                    database.endTransaction();
                }
                return metrics;
            }
            case 3: {
                SqliteStore store = (SqliteStore) ((com.google.android.datatransport.runtime.scheduling.persistence.EventStore) this.target);
                // Rows strictly older than the cutoff go; e.g. with clock.now() at 1,000,000 and eventCleanUpAge at
                // 600,000, timestamps below 400,000 are deleted.
                long cutoff = store.clock.now() - store.config.eventCleanUpAge;
                SQLiteDatabase database = store.getDatabase();
                database.beginTransaction();
                int deleted;
                try {
                    String[] args = {String.valueOf(cutoff)};
                    // The count query and the delete share one cutoff argument inside one
                    // transaction, so the rows counted per transport are the rows deleted.
                    SqliteStore.readSingle(database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", args), new ActionDispatcher(6, store));
                    deleted = database.delete("events", "timestamp_ms < ?", args);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                // Returns the number of event rows deleted.
                return deleted;
            }
            case 4: {
                // Kind 4 clears all dropped-event records and stamps the current clock time as the
                // last metrics upload in one transaction, so either both changes apply or neither
                // does.
                SqliteStore store = (SqliteStore) ((app.scheduler.EventStoreHolder) this.target).lossStore;
                SQLiteDatabase database = store.getDatabase();
                database.beginTransaction();
                try {
                    database.compileStatement("DELETE FROM log_event_dropped").execute();
                    // The timestamp is concatenated into the SQL text as a long rather than bound
                    // as an argument.
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.now()).execute();
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
            default:
                // Any other kind reschedules each active transport context and opens no
                // transaction.
                app.scheduler.EventStoreHolder scheduler = (app.scheduler.EventStoreHolder) this.target;
                SqliteStore store = (SqliteStore) scheduler.eventStore;
                Iterator<com.google.android.datatransport.runtime.TransportContext> it = store.loadActiveContexts().iterator();
                while (it.hasNext()) {
                    // Every context returned by the query is scheduled on the work scheduler with attempt 1, not forced.
                    scheduler.workScheduler.schedule(it.next(), 1, false);
                }
                return null;
        }
    }

    /**
     * The task's outcome is ignored, so the action runs whether the task succeeded, failed or was
     * cancelled.
     */
    @Override
    public void onComplete(Task task) {
        switch (this.kind) {
            case 9:
                // Kind 9 releases the wake lock that was held for the intent.
                WakefulBroadcastReceiver.completeWakefulIntent((Intent) this.target);
                return;
            case 10:
                ((BindRequest) this.target).finish();
                return;
            default:
                ((ScheduledFuture) this.target).cancel(false);
                return;
        }
    }
}
