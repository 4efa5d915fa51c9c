/*
 * Bundles many unrelated callbacks and helpers into one class: each constructor sets kind and
 * fills the three untyped slots target, owner and extra with the objects one role needs. Each
 * method then casts those slots back to the types its own role expects, so a method called on an
 * instance built for another role fails on the cast or on null. The roles shown are a
 * fixture-change progress listener, a parameter page listener, a DALI scan logger, an upload
 * result handler, a cron field rule registry, a RecyclerView child helper that tracks hidden
 * children, a widget measurer, a factory registry, a backend context builder and a time
 * configuration exporter. The static applyStateChange is reached from onProgress and carries a
 * unit's scenes, titles, name and grid cell over to a new fixture.
 */
package app.model;

import model.Network2;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import veldenia.ambi.pages.PageListener2;
import veldenia.ambi.pages.PayloadHolder;
import veldenia.ambi.util.UiUtils;

import app.bluetooth.gatt.ProgressListener;
import app.cloud.network.ResultCallback;
import app.dali.DaliDevice;
import app.dali.DaliListener;
import app.log.DeviceLog;

import backend.BackendContext;
import bits.IndexMask;
import delivery.DeliveryPriority;
import encoding.Encoders;
import ops.PageOp;
import java.util.function.Consumer;
import layout.ChildMeasurer;
import measure.MeasureResult;
import measurement.Flags;
import measurement.MeasurementContext;
import measurement.NetworkState;
import measurement.QueuedBatch;
import measurement.UploadCallback;
import measurement.UploadService;
import measurement.UploadStore;
import androidx.recyclerview.widget.ChildHelperAccess;
import registry.FactoryRegistry;
import rules.FieldRule;
import com.cronutils.model.field.CronFieldName;
import widgets.Widget;
import widgets.WidgetContainer;

import com.google.android.gms.internal.measurement.C4_2;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class MultiStateListener implements DaliListener, PageListener2, ProgressListener, FactoryRegistry, UploadCallback {

    /**
     * Chooses behaviour where one method serves several roles: onUploadComplete treats 8 apart
     * from every other value, toString treats 10 apart, and the int-only constructor sets up slots
     * for 6 differently from the rest.
     */
    public final int kind;
    /**
     * The meaning and type of target, owner and extra depend on the constructor used; every method
     * casts them without checking kind.
     */
    public Object target;
    public Object owner;
    public Object extra;

    /**
     * The flag is ignored and all three slots start null, which suits roles that fill them later,
     * such as setBackendName.
     */
    public MultiStateListener(int kind, boolean tag) {
        this.kind = kind;
    }

    /**
     * Stores lock in target, name in owner and icon in extra; the four-argument constructor below
     * uses a different argument-to-slot order.
     */
    public MultiStateListener(Serializable lock, Object name, String icon, int kind) {
        this.kind = kind;
        this.target = lock;
        this.owner = name;
        this.extra = icon;
    }

    /**
     * Maps name to extra, lock to target and icon to owner, which is the layout onUploadComplete
     * reads: service in extra, app id in target and batch or list in owner.
     */
    public MultiStateListener(Object name, Object lock, Object icon, int kind) {
        this.kind = kind;
        this.extra = name;
        this.target = lock;
        this.owner = icon;
    }

    /**
     * Kind 6 gets an EnumMap keyed by cron field for addDefinition plus two empty sets; any other
     * kind gets the two HashMaps used by registerFactory and the default encoder in extra.
     */
    public MultiStateListener(int kind) {
        this.kind = kind;
        switch (kind) {
            case 6:
                this.target = new EnumMap(CronFieldName.class);
                this.owner = new HashSet();
                this.extra = new HashSet();
                return;
            default:
                this.target = new HashMap();
                this.owner = new HashMap();
                this.extra = Encoders.DEFAULT;
                return;
        }
    }

    /**
     * target takes the unit's mode at construction time, so onProgress later passes it as the last
     * fixture and extra as the new one.
     */
    public MultiStateListener(Unit unit, Fixture fixture) {
        kind = 2;
        this.owner = unit;
        target = unit.mode;
        this.extra = fixture;
    }

    /**
     * owner marks which raw child positions hold hidden views and extra lists those hidden views;
     * the child-helper methods below keep both in step.
     */
    public MultiStateListener(PayloadHolder holder) {
        kind = 10;
        target = holder;
        owner = new IndexMask(4);
        extra = new ArrayList();
    }

    /**
     * owner is a single MeasureResult that measureChild reuses on every call, and extra is the
     * container that layoutChild lays out.
     */
    public MultiStateListener(WidgetContainer extra2) {
        kind = 12;
        this.target = new ArrayList();
        this.owner = new MeasureResult();
        this.extra = extra2;
    }

    /**
     * target holds the callback that onPageHidden invokes with TRUE once the parameter has been
     * set.
     */
    public MultiStateListener(Parameter parameter, Unit unit, Consumer parameterSetCallback) {
        kind = 1;
        this.extra = parameter;
        owner = unit;
        target = parameterSetCallback;
    }

    /**
     * Only state 8 acts; other states, a null unit or a null new fixture do nothing.
     */
    @Override
    public void onProgress(int state, float progress) {

        Unit unit = (Unit) owner;
        if (unit == null) return;

        switch (state) {
            case 8:
                if (extra != null) applyStateChange(unit, (Fixture) target, (Fixture) extra);
                break;
        }
    }

//region ----- PageListener2 ----------------------------------------------------------------------

    @Override
    public void onPageShown(Unit unit) {
        // On show the parameter is set with a null id; on hide it is set with the unit's id.
        Parameter l = (Parameter) extra;
        ((Unit) owner).setParameter(null, l);
    }

    @Override
    public void onPageHidden(Unit unit) {
        // The id is the decimal device id, for example deviceId 17 gives "17", or null when no
        // unit is passed.
        String s = unit == null ? null : Integer.toString(unit.deviceId);

        Parameter l = (Parameter) extra;
        ((Unit) owner).setParameter(s, l);

        Consumer cb = (Consumer) target;
        if (cb != null) cb.accept(Boolean.TRUE);
    }

//endregion
//region ----- DaliListener -----------------------------------------------------------------------

    @Override
    public void onDeviceAdded(DaliDevice device) {
        // Sends the text to the network's log handler, then reports result code 1 with the device
        // when a callback is present.
        String log = "ERROR reading: " + device;
        ((Network2) extra).setLogHandler(log);

        ResultCallback resultCallback = (ResultCallback) target;
        if (resultCallback != null) resultCallback.onResult(1, device);
    }

    @Override
    public void onDeviceRemoved(DaliDevice device) {

        String log = "DONE reading: " + device;
        ((Network2) extra).setLogHandler(log);
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onPropertyChanged(DaliDevice device, String name, Object value, String modifier) {
        // The modifier appears in brackets only when non-null, for example "dev: SET level [fade]
        // = ..." versus "dev: SET level = ...".
        DeviceLog.info(device + ": SET " + name + (modifier != null ? " [" + modifier + "]" : "") + " = " + UiUtils.describe(value));
    }

    @Override
    public void onPropertySet(DaliDevice device, String name, Object value) {
        DeviceLog.info(device + ": SET " + name + " = " + UiUtils.describe(value));
    }

    @Override
    public void onMemoryBankRead(DaliDevice device, int bank, byte[] data) {
        // After logging, the same bytes are written back to the same bank on the device.
        DeviceLog.info(device + ": SET MB" + bank + " = " + UiUtils.describe(data));
        device.writeMemoryBank(bank, data);
    }

    @Override
    public void onError(Object err) {
        // owner must be a non-null Unit here, since its name is read before any check; the
        // callback then receives code 8 with that unit.
        Unit unit = ((Unit) owner);
        String log = "DALI SCAN COMPLETE on " + unit.name();
        ((Network2) extra).setLogHandler(log);

        ResultCallback resultCallback = (ResultCallback) target;
        if (resultCallback != null) resultCallback.onResult(8, unit);
    }

//endregion
//region ----- UploadCallback ---------------------------------------------------------------------

    @Override
    public void onUploadComplete(String appId, int statusCode, IOException e, byte[] responseBody, Map headerFields) {
        // Kind 8 hands the whole result to the service; every other kind processes the queued
        // batch inline below.
        switch (kind) {

            case 8:
                ((UploadService) extra).handleUploadResult(true, statusCode, e, responseBody,
                        (String) target, (List) owner);
                break;

            default:

                UploadService service = ((UploadService) extra);

                // The thread and initialization checks run before the store or any shared state is
                // touched.
                service.worker().checkThread();
                service.ensureInitialized();

                String appId_ = (String) target;
                QueuedBatch batch = (QueuedBatch) owner;

                try {

                    // By Java precedence this reads (status not 200 and not 204) or exception
                    // present, so a 200 that arrives with an IOException still counts as a
                    // failure, and so does 500.
                    if (statusCode != 200 && statusCode != 204 || e != null) {
                        service.logger().debug.log(appId_, statusCode, "Network upload failed. Will retry later. appId, status");
                        // A null batch skips the store update but still schedules the next
                        // attempt.
                        if (batch != null) {
                            UploadStore store = service.store;
                            UploadService.ensureReady(store);
                            store.markFailed(batch.id);
                        }
                        service.scheduleNext();
                    } else {
                        if (batch != null) {
                            UploadStore store = service.store;
                            UploadService.ensureReady(store);
                            Long id = batch.id;
                            store.checkThread();
                            store.checkInitialized();
                            C4_2.a();
                            // The row is deleted only when the queue flag is enabled in the
                            // store's own context config, which is checked separately from the
                            // service config below.
                            if (((MeasurementContext) store.context).config.isEnabled(null, Flags.UPLOAD_QUEUE)) {
                                SQLiteDatabase database = store.getWritableDatabase();
                                String[] args = {String.valueOf(id)};
                                try {
                                    // Deletes by rowid equal to the batch id; zero or more than
                                    // one deleted row only logs a warning.
                                    if (database.delete("upload_queue", "rowid=?", args) != 1) {
                                        store.logger().warning.log("Deleted fewer rows from upload_queue than expected");
                                    }
                                } catch (SQLiteException ex) {
                                    store.logger().error.log(ex, "Failed to delete a MeasurementBatch in a upload_queue table");
                                    // Rethrowing skips the success log and the scheduling below,
                                    // but the finally block still runs.
                                    throw ex;
                                }
                            }
                        }

                        service.logger().debug.log(appId_, statusCode, "Successfully uploaded batch from upload queue. appId, status");

                        // After a success, when the flag is on, the network is connected and the
                        // app still has queued uploads, the next batch uploads at once and
                        // scheduling is skipped.
                        if (service.config().isEnabled(null, Flags.UPLOAD_QUEUE)) {
                            NetworkState network = service.network;
                            UploadService.ensureReady(network);
                            if (network.isConnected()) {
                                UploadStore store = service.store;
                                UploadService.ensureReady(store);
                                if (store.hasQueuedUploads(appId_)) {
                                    service.uploadQueued(appId_);
                                    return;
                                }
                            }
                        }
                        service.scheduleNext();
                    }
                } finally {
                    // Runs on every path, including the early return and any exception, so the
                    // uploading flag never stays set after a result.
                    service.uploading = false;
                    service.onUploadFinished();
                }

                break;
        }
    }

//endregion

    public void addDefinition(FieldRule f) {

        // Enforces order: once any stored rule is optional, adding a mandatory rule throws, for
        // example optional MINUTE stored then mandatory HOUR fails while optional HOUR succeeds.
        Map m = (EnumMap) target;

        boolean mandatory = false;
        for (Object o : m.values()) {
            if (((FieldRule) o).optional) {
                mandatory = true;
                break;
            }
        }
        if (!f.optional && mandatory)
            throw new IllegalArgumentException("Can't register mandatory definition after a optional definition.");

        // A second rule for the same field replaces the first.
        m.put(f.field, f);
    }

    /**
     * Uses the raw index, counting hidden children too.
     */
    public View getChildView(int index) {
        RecyclerView rv = (RecyclerView) ((PayloadHolder) target).payload;
        return rv.getChildAt(index);
    }

    // Maps an index among visible children to the index in the RecyclerView, skipping hidden ones.
    public int getChildIndex(int index) {
        // Returns -1 for a negative index or when the search runs past the child count.
        if (index < 0) return -1;

        int count = ((RecyclerView) ((PayloadHolder) target).payload).getChildCount();
        int offset;
        for (int i = index; i < count; i += offset) {
            IndexMask mask = (IndexMask) owner;
            // If countBefore gives the marked positions below i, i minus it is the visible count
            // before i and the loop jumps by the shortfall; with positions 1 and 2 marked and
            // index 2, i goes 2, 3, 4 and returns 4.
            offset = index - (i - mask.countBefore(i));
            if (offset == 0) {
                // Steps past marked positions so the result lands on a visible child.
                for (; mask.isSet(i); i++) ;
                return i;
            }
        }
        return -1;
    }

    public void attachView(int i, View view, boolean chlded) {
        PayloadHolder h = (PayloadHolder) target;
        int offset;
        // A negative position appends after all raw children; otherwise the visible position is
        // converted to a raw index.
        if (i < 0) {
            offset = ((RecyclerView) h.payload).getChildCount();
        } else {
            offset = getChildIndex(i);
        }

        int index = offset;
        ((IndexMask) owner).insert(index, chlded);
        if (chlded)
            hideView(view);

        RecyclerView rv = (RecyclerView) h.payload;
        rv.addView(view, index);

        // The adapter, then the attach listeners from the last registered to the first.
        ChildHelperAccess.dispatchAttached(rv, view);
    }

    /**
     * Same index mapping as attachView, but reattaches a view that detachViewAt took out, keeping
     * its layout params.
     */
    public void attachViewAt(View view, int i, ViewGroup.LayoutParams layoutParams, boolean z) {
        int childIndex;
        PayloadHolder h = (PayloadHolder) target;
        if (i < 0) {
            childIndex = ((RecyclerView) h.payload).getChildCount();
        } else {
            childIndex = getChildIndex(i);
        }
        ((IndexMask) owner).insert(childIndex, z);
        if (z) {
            hideView(view);
        }

        RecyclerView.ViewHolder holder = ChildHelperAccess.holder(view);
        RecyclerView rv = (RecyclerView) h.payload;
        if (holder != null) {
            // The holder must be temporarily detached unless it is ignored; otherwise the attach
            // throws.
            if (!ChildHelperAccess.isTmpDetached(holder) && !ChildHelperAccess.shouldIgnore(holder)) {
                throw new IllegalArgumentException("Called attach on a child which is not detached: " + holder + ChildHelperAccess.label(rv));
            }
            // Clears the flag value that detachViewAt sets, since 256 equals 0x100.
            ChildHelperAccess.clearFlags(holder, 0x100);
        }
        ChildHelperAccess.attachViewToParent(rv, view, childIndex, layoutParams);
    }

    public void detachViewAt(int i) {
        // The mask entry is removed at the raw index before the view there is looked up and
        // detached.
        int childIndex = getChildIndex(i);
        ((IndexMask) owner).remove(childIndex);

        RecyclerView rv = (RecyclerView) ((PayloadHolder) target).payload;

        View view = rv.getChildAt(childIndex);
        if (view != null) {
            RecyclerView.ViewHolder b = ChildHelperAccess.holder(view);
            if (b != null) {
                // A holder already temporarily detached and not ignored cannot be detached twice.
                if (ChildHelperAccess.isTmpDetached(b) && !ChildHelperAccess.shouldIgnore(b)) {
                    throw new IllegalArgumentException("called detach on an already detached child " + b + ChildHelperAccess.label(rv));
                }
                ChildHelperAccess.addFlags(b, 256);
            }
        }
        ChildHelperAccess.detachViewFromParent(rv, childIndex);
    }

    /**
     * Raw count, hidden children included.
     */
    public int getChildCount2() {
        return ((RecyclerView) ((PayloadHolder) target).payload).getChildCount();
    }

    public int getVisibleChildCount() {
        PayloadHolder h = (PayloadHolder) target;
        ArrayList<View> g = (ArrayList) extra;

        // For example 10 raw children with 3 hidden gives 7.
        return ((RecyclerView) h.payload).getChildCount() - g.size();

    }

    public View getChildAtPosition(int j) {
        // An out-of-range index becomes -1, for which getChildAt returns null.
        int childIndex = getChildIndex(j);

        return ((RecyclerView) ((PayloadHolder) target).payload).getChildAt(childIndex);
    }

    public boolean measureChild(ChildMeasurer layout, Widget cvh, boolean z) {
        int[] cc = cvh.dimensionBehaviour;

        // The shared result is refilled from the widget each call, so earlier values never leak
        // into a measurement.
        MeasureResult b = (MeasureResult) owner;
        b.horizontalBehaviour = cc[0];
        b.verticalBehaviour = cc[1];
        b.horizontalDimension = cvh.getWidth();
        b.verticalDimension = cvh.getHeight();
        b.needsSolverPass = false;
        b.useCurrentDimensions = z;
        boolean isWrapW = false;
        boolean isWrapH = false;
        if (b.horizontalBehaviour == 3) isWrapW = true;
        if (b.verticalBehaviour == 3) isWrapH = true;
        boolean isFixedW = false;
        boolean isFixedH = false;
        if (isWrapW && cvh.dimensionRatio > 0.0f) {
            isFixedW = true;
        }
        if (isWrapH && cvh.dimensionRatio > 0.0f) {
            isFixedH = true;
        }
        int[] cc2 = cvh.matchConstraint;
        // Behaviour 3 with a positive ratio and match constraint 4 is switched to 1 before
        // measuring; other combinations pass through unchanged.
        if (isFixedW && cc2[0] == 4) {
            b.horizontalBehaviour = 1;
        }
        if (isFixedH && cc2[1] == 4) {
            b.verticalBehaviour = 1;
        }
        layout.measure(cvh, b);
        cvh.setWidth(b.measuredWidth);
        cvh.setHeight(b.measuredHeight);
        cvh.hasBaseline = b.measuredHasBaseline;
        int i2 = b.measuredBaseline;
        cvh.baselineDistance = i2;
        // Overrides the flag set just above, so a baseline of 0 means no baseline even when the
        // measurer reported one.
        cvh.hasBaseline = i2 > 0;
        // Reset so the current-dimensions request applies to this call only; the result is
        // whatever needsSolverPass the measurer left, starting from false.
        b.useCurrentDimensions = false;
        return b.needsSolverPass;
    }

    public void layoutChild(WidgetContainer e2, int i, int i2) {
        int j = e2.minWidth;
        int k = e2.minHeight;
        // Minimums are zeroed while the new size is set, then restored with negative values
        // replaced by 0, for example -5 restores as 0.
        e2.minWidth = 0;
        e2.minHeight = 0;
        e2.setWidth(i);
        e2.setHeight(i2);
        if (j < 0) {
            e2.minWidth = 0;
        } else {
            e2.minWidth = j;
        }
        if (k < 0) {
            e2.minHeight = 0;
        } else {
            e2.minHeight = k;
        }
        ((WidgetContainer) extra).layout();
    }

    public boolean isHidden(View j) {
        // Matching uses the list's equals-based contains.
        return ((ArrayList) extra).contains(j);
    }

    // Hidden views are kept out of accessibility until they are shown again.
    public void hideView(View view) {
        ((ArrayList) extra).add(view);
        PayloadHolder h = (PayloadHolder) target;
        RecyclerView.ViewHolder holder = ChildHelperAccess.holder(view);
        if (holder != null) {
            // A queued value other than -1 is saved in place of the view's current one, so
            // unhiding restores what was about to apply.
            int pending = ChildHelperAccess.pendingImportance(holder);
            View itemView = holder.itemView;
            if (pending != -1) {
                ChildHelperAccess.setSavedImportance(holder, pending);
            } else {
                ChildHelperAccess.setSavedImportance(holder, itemView.getImportantForAccessibility());
            }
            RecyclerView rv = (RecyclerView) h.payload;
            if (rv.isComputingLayout()) {
                // 4 is IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS. During a layout pass the
                // change is queued rather than applied now.
                ChildHelperAccess.setPendingImportance(holder, 4);
                ChildHelperAccess.queueImportanceChange(rv, holder);
            } else {
                itemView.setImportantForAccessibility(4);
            }
        }
    }

    public void unhideView(View view) {
        // Only views that were actually in the hidden list have their accessibility restored.
        if (((ArrayList) extra).remove(view)) {
            PayloadHolder h = (PayloadHolder) target;
            RecyclerView.ViewHolder holder = ChildHelperAccess.holder(view);
            if (holder != null) {
                int saved = ChildHelperAccess.savedImportance(holder);
                RecyclerView rv = (RecyclerView) h.payload;
                if (rv.isComputingLayout()) {
                    // During a layout pass the saved value is queued instead of applied, as in
                    // hideView.
                    ChildHelperAccess.setPendingImportance(holder, saved);
                    ChildHelperAccess.queueImportanceChange(rv, holder);
                } else {
                    holder.itemView.setImportantForAccessibility(saved);
                }
                // The saved value is reset once restored.
                ChildHelperAccess.setSavedImportance(holder, 0);
            }
        }
    }

    @Override
    public String toString() {
        switch (kind) {

            case 10:
                // For kind 10 shows the mask and the hidden view count.
                return ((IndexMask) owner).toString() + ", hidden list:" + ((ArrayList) extra).size();

            default:
                return super.toString();
        }
    }

    /**
     * Only works on instances whose target and owner are HashMaps, as built by the int-only
     * constructor with any kind other than 6; returning this allows chained calls.
     */
    @Override
    public FactoryRegistry registerFactory(Class key, PageOp factory) {
        ((HashMap) target).put(key, factory);
        ((HashMap) owner).remove(key);
        return this;
    }

    public void setBackendName(String backendName) {
        if (backendName == null) {
            throw new NullPointerException("Null backendName");
        }
        this.target = backendName;
    }

    /**
     * Names every missing field, for example both missing gives "Missing required properties:
     * backendName priority"; owner may stay null.
     */
    public BackendContext build() {
        String str2 = "";
        if (this.target == null) {
            str2 = str2 + " backendName";
        }
        if (this.extra == null) {
            str2 = str2 + " priority";
        }
        if (str2.isEmpty()) {
            return new BackendContext((String) this.target, (byte[]) this.owner, (DeliveryPriority) this.extra);
        }
        throw new IllegalStateException("Missing required properties:" + str2);
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            JSONObject ntp = new JSONObject();
            // The result is shaped {"ntp":{"backup":target,"server":owner},"zone":extra}; org.json
            // drops keys put with null, and a JSONException is logged while the partly filled
            // object is still returned.
            ntp.put("backup", (String) target);
            ntp.put("server", (String) owner);
            object.put("ntp", ntp);
            object.put("zone", (String) extra);
        } catch (JSONException e) {
            DeviceLog.error("failed to export time configuration", e);
        }
        return object;
    }

    // Moves a unit to a new fixture and carries its scene states, titles and group membership over.
    public static void applyStateChange(Unit unit, Fixture lastFixture, Fixture newFixture) {
        DeviceLog.info("CHANGE from " + lastFixture + " to " + newFixture);
        // Beyond the log line nothing changes unless both fixtures exist and the new one is
        // loaded.
        if (lastFixture != null && newFixture != null && newFixture.status == FixtureStatus.FixtureStatusLoaded) {
            Network2 network = unit.context;
            Iterator scenes = network.getScenes().iterator();
            while (scenes.hasNext()) {
                Scene scene = (Scene) scenes.next();
                // Only regular scenes carry per-unit state here.
                if (scene.getSceneType() != SceneType.SceneTypeRegular) {
                    continue;
                }
                SceneMember sceneMember = null;
                Iterator it = ((RegularScene) scene).members.iterator();
                while (it.hasNext()) {
                    SceneMember next = (SceneMember) it.next();
                    // Matches by identity; non-matching members are nulled so sceneMember stays
                    // null when the unit is not in the scene.
                    if (next.unit != unit) {
                        next = null;
                    }
                    sceneMember = next;
                    if (next != null) {
                        break;
                    }
                }
                if (sceneMember != null) {
                    Bits128 state = newFixture.mapStateFrom(sceneMember.value, lastFixture);
                    // Only changed states are logged, stored, sent to listeners with event 22 and
                    // marked as changed.
                    if (!state.equals(sceneMember.value)) {
                        Locale locale = Locale.US;
                        int sceneId = scene.sceneId;
                        String name = scene.name;
                        int i = unit.deviceId;
                        String name2 = unit.name();
                        String address = unit.address.toString();
                        Bits128 bits128 = sceneMember.value;
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("Update Scene ");
                        stringBuilder.append(sceneId);
                        stringBuilder.append(" '");
                        stringBuilder.append(name);
                        stringBuilder.append("' for unit ");
                        stringBuilder.append(i);
                        stringBuilder.append(" '");
                        stringBuilder.append(name2);
                        stringBuilder.append("' ");
                        stringBuilder.append(address);
                        stringBuilder.append("; STATE=");
                        stringBuilder.append(state);
                        stringBuilder.append(" (was ");
                        stringBuilder.append(bits128);
                        stringBuilder.append(")");
                        DeviceLog.info(stringBuilder.toString());
                        sceneMember.value = state;
                        network.dispatchToListeners(22, scene);
                        scene.markChanged();
                    }
                }
            }
            // Titles are read before setMode and initDefaults, which replace them, so old values
            // can be carried over.
            ArrayList titles = unit.copyModes();
            unit.setMode(newFixture);
            unit.initDefaults();
            // Copies only as many titles as both lists have, for example 4 old and 2 new copies 2,
            // and the rest keep their defaults.
            int count = Math.min(titles.size(), unit.copyModes().size());
            for (int i2 = 0; i2 < count; i2++) {
                UnitTitle title = (UnitTitle) unit.copyModes().get(i2);
                title.setEnabled(((UnitTitle) titles.get(i2)).enabled);
                title.setFallback(newFixture.mapStateFrom(((UnitTitle) titles.get(i2)).getEffectiveFallback(), lastFixture));
                if (i2 == 0) {
                    // The first title's mapped fallback becomes the unit's current state.
                    unit.setState(title.getEffectiveFallback(), null);
                }
            }
            // Renames only when the unit still carries the old model name, keeping names a user
            // set.
            if (TextUtils.equals(unit.name(), lastFixture.model)) {
                unit.setName(newFixture.model);
            }
            boolean luminaire = unit.mode.isLuminaire();
            Cell root = network.grid;
            // A unit that stops being a luminaire leaves the grid, and a luminaire missing from it
            // is appended at the end; otherwise the grid is untouched.
            if (!luminaire && lastFixture.isLuminaire()) {
                Cell cell = root.findByUnit(unit);
                if (cell != null) {
                    cell.removeFromParent(true);
                }
            } else if (luminaire && root.findByUnit(unit) == null) {
                Cell cell = new Cell(unit);
                cell.setIndex(root.childCount(), true);
                root.addChild(cell, true);
            }
            UnitDetails d = unit.getDetails();
            // Details are invalidated and flagged for both write and commit before syncing, then
            // the unit itself is marked changed.
            d.details.invalidate();
            d.pendingWrite = true;
            d.pendingCommit = true;
            d.syncChanges();
            unit.markChanged(true, true);
        }
    }
}
