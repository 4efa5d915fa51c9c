/*
 * Implements many callback interfaces in one class, where each instance carries a target, an
 * integer kind and a payload that are fixed when it is built. Each callback casts target and
 * payload to the types its branch needs and, where a method has several branches, picks one by
 * kind. The branches create scenes from a dialog choice, load event batches with metadata from
 * SQLite, size recycler spans, write Bluetooth unpair and signature packets, refresh a site from
 * JSON, check DALI responses, trace component steps and delete or record events. Instances chain
 * together: the command-queue result feeds another dispatcher's onStateChanged, and DaliRequest
 * results go on to a ResponseCallback or RequestVerifier held in payload. A kind paired with the
 * wrong target or payload type fails with a ClassCastException when the callback runs.
 */
package app.actions;




import model.Network2;
import app.model.Scene;
import app.bluetooth.gatt.BaseGateway;
import app.async.Fetcher;
import app.async.PendingResult;
import app.async.Reader;

import app.dispatch2.ActionTask;

import app.ble.Command;
import app.ble.Command2;
import app.ble.SecureConnection;
import app.ble.UnitCommandQueue;

import app.bluetooth.commands.CommandType;

import app.bluetooth.gatt.GattStepTask;
import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.DataWriter;
import app.bluetooth.gatt.DoneCallback;
import app.bluetooth.gatt.InputType;
import app.bluetooth.gatt.DeviceAction;
import app.bluetooth.gatt.RequestVerifier;
import app.bluetooth.gatt.ResponseCallback;
import app.bluetooth.gatt.ConfigSyncRequest;

import app.callbacks.AsyncCallback;

import app.collections.KeyedMap;

import app.components.TracedStep;
import app.components.Tracker;

import app.dali.DaliDevice;

import app.core.DelegatingHolder;

import app.events.Listener;

import gesture.OnViewTapListener;

import app.model.UnitInput;
import app.queue.RequestPair;

import app.log.DeviceLog;
import app.log.DialogClickListener;
import app.log.TextItem;
import app.log.Callback;
import app.log.ValueItem;
import app.log.VarIntDataInput;

import app.messaging.IntentRouter;
import app.messaging.MessageCache;
import app.messaging.MessagingHelper;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import app.model.AnimationScene;
import app.model.ConditionalScene;
import app.model.ConditionalSiteScene;
import app.model.Controller;
import app.model.DateType;
import app.model.KeyRole;
import app.model.BaseRecord;
import app.model.QueryBuilder;
import app.model.RegularScene;
import app.model.RegularSiteScene;
import app.model.SceneCondition;
import app.model.FixtureControl;
import app.model.SceneType;
import app.model.SiteAnimationScene;
import app.model.SiteGroup;
import app.model.Subscription;
import app.model.Unit;
import app.model.Controllable;

import com.google.android.datatransport.Priority;

import app.device.DeviceRecord;

import app.recyclerview.ItemSpanProvider;
import app.recyclerview.RendererAdapter;
import app.recyclerview.ViewBinder;

import app.scheduler.EventStoreHolder;
import app.scheduler.ResultRunnable;

import app.storage.EventAttribute;
import app.storage.EventRow;
import app.storage.EventStore;
import app.storage.EventStoreConfig;
import app.storage.RowFunction;

import app.sync.StateListener;

import app.tasks.IndexedRunnable;

import app.transport.EventQuery;

import app.ui.listeners.SceneTypeDialog;

import app.versions.VersionInfo;

import app.window.Range;

import veldenia.ambi.pages.DeviceAssignFragment;
import veldenia.ambi.pages.AlertRunnable;
import veldenia.ambi.pages.RecyclerPage;
import veldenia.ambi.pages.LabelledLoadingView;
import veldenia.ambi.pages.NetworkListPage;
import veldenia.ambi.pages.ResultCallback;
import veldenia.ambi.pages.SceneGridPage;
import veldenia.ambi.pages.ScheduleListPage;
import veldenia.ambi.pages.ControlListFragment;
import veldenia.ambi.pages.SliderValueItem;
import veldenia.ambi.pages.BigPhotoPage;
import veldenia.ambi.pages.SettingsPage;
import veldenia.ambi.pages.SiteListPage;
import veldenia.ambi.pages.ActionHandler;
import veldenia.ambi.pages.UI;
import veldenia.ambi.pages.UnitMatcher;
import com.google.firebase.platforminfo.LibraryVersionComponent.VersionExtractor;
import veldenia.ambi.pages.VirtualNodesPage;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.SimpleItem;
import veldenia.ambi.ui.main.controller.ui.VirtualNodeItem;
import veldenia.ambi.ui.main.devices.items.EmptyItem;
import veldenia.ambi.core.view.recyclerView.CenterFlexboxLayoutManager;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.util.UiUtils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Trace;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared callback implementation; {@code kind} selects which behaviour a callback runs.
 */
public final class TaggedDispatcher
        implements AsyncCallback, StateListener, RowFunction, Fetcher, Reader, Tracker,
        ViewBinder, ResponseCallback, RequestVerifier, Command2, ItemSpanProvider, ActionHandler,
        Listener, OnViewTapListener, ResultCallback, app.cloud.network.ResultCallback {

    /**
     * Selects the branch in methods that switch on it; methods without a switch ignore it, and any
     * value not matched explicitly falls to that method's default branch.
     */
    public final int kind;
    /**
     * The object a callback acts on; its runtime type depends on the method and kind, and each
     * branch casts it without checking.
     */
    public final Object target;
    /**
     * Extra argument for the branch, such as a listener, request, record or query; some branches
     * accept null here and others dereference it.
     */
    public final Object payload;

    /**
     * The arguments come in the order target, kind, payload, which is not the order the fields are
     * declared in.
     */
    public TaggedDispatcher(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Kind 8 builds and opens a new scene of the type chosen in a scene-type dialog; every other
     * kind asks the user to confirm an action on a virtual node's device record.
     */
    @Override
    public void bindView(View view, Object item) {
        switch (kind) {
            case 8: {
                SimpleItem clicked = (SimpleItem) item;
                SceneTypeDialog ctx = (SceneTypeDialog) target;
                // Calling getClass() throws NullPointerException if the dialog is null, before any
                // scene is built.
                ctx.getClass();
                SceneType type = (SceneType) payload;
                Scene scene;
                // Ordinal 1 builds an animation scene, 2 a conditional one, and any other ordinal
                // a regular one; each type gets the site variant when the dialog has a site and
                // the network variant otherwise.
                switch (type.ordinal()) {
                    case 1:
                        if (ctx.site != null) scene = new SiteAnimationScene(ctx.site, 0, ctx.domain);
                        else scene = new AnimationScene(ctx.network, ctx.domain);
                        break;
                    case 2: {
                        // New conditional scenes start with two weekday conditions at 8:00 and 18:00
                        SceneCondition cond;
                        if (ctx.site != null) {
                            ConditionalSiteScene cs = new ConditionalSiteScene(ctx.site, 0, ctx.domain);
                            cond = new SceneCondition(cs.domain.casa);
                            cond.operator.dateType = DateType.DateTypeWeekdays;
                            cond.operator.weekdays = 127;
                            cond.operator.hour = 8; cond.operator.minute = 0;
                            cs.addCondition(cond);
                            cond = new SceneCondition(cs.domain.casa);
                            cond.operator.dateType = DateType.DateTypeWeekdays;
                            cond.operator.weekdays = 127;
                            cond.operator.hour = 18; cond.operator.minute = 0;
                            cs.addCondition(cond);
                            scene = cs;
                        } else {
                            ConditionalScene cs2 = new ConditionalScene(ctx.network, ctx.domain);
                            cond = new SceneCondition(cs2.domain.casa);
                            cond.operator.dateType = DateType.DateTypeWeekdays;
                            cond.operator.weekdays = 127;
                            cond.operator.hour = 8; cond.operator.minute = 0;
                            cs2.addCondition(cond);
                            cond = new SceneCondition(cs2.domain.casa);
                            cond.operator.dateType = DateType.DateTypeWeekdays;
                            cond.operator.weekdays = 127;
                            cond.operator.hour = 18; cond.operator.minute = 0;
                            cs2.addCondition(cond);
                            scene = cs2;
                        }
                        break;
                    }
                    default:
                        if (ctx.site != null) scene = new RegularSiteScene(ctx.site, 0, ctx.domain);
                        else scene = new RegularScene(ctx.network, ctx.domain);
                        break;
                }
                // The name is set, and the dialog closed, before the listener runs, so the details
                // screen gets a named scene.
                scene.setName(ctx.name);
                ctx.requireDialog().cancel();
                // The item listener is another dispatcher whose target is the scene grid page and
                // whose payload is the activity; with no listener the scene is built but not
                // shown.
                TaggedDispatcher listener = ctx.itemListener;
                if (listener != null) {
                    SceneGridPage grid = (SceneGridPage) listener.target;
                    grid.getClass();
                    SceneType created = scene.getSceneType();
                    Casa activity = (Casa) listener.payload;
                    // Only conditional scenes go through the network upgrade check; when that
                    // check returns true the details screen is not opened.
                    if (created != SceneType.SceneTypeConditional
                            || !UI.showNetworkUpgradeIfNeeded(activity, grid.scene, grid, new View(activity), 5)) {
                        activity.ui.showDeviceDetails(scene);
                    }
                }
                break;
            }
            default: {
                VirtualNodeItem node = (VirtualNodeItem) item;
                VirtualNodesPage page = (VirtualNodesPage) target;
                String title = UiUtils.getString((Casa) page.requireActivity(), 2131820887);
                Casa activity = (Casa) page.requireActivity();
                DeviceRecord record = (DeviceRecord) payload;
                // The confirm button runs a DialogClickListener of kind 4 that carries the same
                // device record.
                page.createAlertDialog(title,
                    UiUtils.formatString(activity, 2131820946, new Object[]{record.name}),
                    2131820686,
                    new DialogClickListener(page, 4, record),
                    2131820638);
                break;
            }
        }
    }

    /**
     * Loads one batch of events for the query's priority and tops it up from the other priorities,
     * then attaches each event's metadata rows. Example: with a batch size of 10, if the first
     * load returns 4 rows, the next priority may add up to 6; once 10 rows are held the loop
     * stops.
     */
    @Override
    public Object apply(Object in) {
        SQLiteDatabase db = (SQLiteDatabase) in;
        EventStore store = (EventStore) target;
        EventStoreConfig config = store.config;
        int remaining = config.loadBatchSize;
        EventQuery query = (EventQuery) payload;
        ArrayList<EventRow> rows = store.loadEvents(db, query, remaining);
        // Fill up the batch with events of the other priorities
        for (Priority p : Priority.values()) {
            if (p == query.priority) continue;
            // The remaining room is recomputed before each priority, so later priorities only fill
            // what earlier loads left.
            int diff = remaining - rows.size();
            if (diff <= 0) break;
            QueryBuilder qb = EventQuery.builder();
            qb.setName(query.name);
            if (p == null) throw new NullPointerException("Null priority");
            qb.priority = p;
            // Each top-up query keeps the original name and extras and changes only the priority.
            qb.extras = query.extras;
            rows.addAll(store.loadEvents(db, qb.build(), diff));
        }
        HashMap<Long, Set<EventAttribute>> attrs = new HashMap<>();
        // Builds a clause such as event_id IN (5,9,12) from the loaded row ids, in load order.
        StringBuilder sb = new StringBuilder("event_id IN (");
        for (int i = 0; i < rows.size(); i++) {
            sb.append(rows.get(i).id);
            if (i < rows.size() - 1) sb.append(',');
        }
        sb.append(')');
        // Metadata rows are grouped by event id into sets, so repeated name and value pairs for
        // one event collapse into one attribute.
        Cursor c = db.query("event_metadata", new String[]{"event_id", "name", "value"},
                sb.toString(), null, null, null, null);
        try {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                Set<EventAttribute> set = attrs.get(id);
                if (set == null) {
                    set = new HashSet<>();
                    attrs.put(id, set);
                }
                set.add(new EventAttribute(c.getString(1), c.getString(2)));
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading a row throws.
            c.close();
        }
        ListIterator<EventRow> it = rows.listIterator();
        while (it.hasNext()) {
            EventRow row = it.next();
            // Rows with no metadata are left as loaded.
            if (!attrs.containsKey(row.id)) continue;
            MessagingHelper helper = EventRow.toBuilder(row.event);
            long id2 = row.id;
            for (EventAttribute a : attrs.get(id2)) {
                helper.putAutoMetadata(a.name, a.value);
            }
            // The list iterator replaces the row in place, so batch order is kept and the id and
            // context stay the same while the event gets the metadata.
            it.set(new EventRow(id2, row.context, helper.build()));
        }
        return rows;
    }

    /**
     * When the layout manager holds other than exactly one item, every position spans the full
     * column count. With a single item, an EmptyItem placeholder spans 1 column and any other item
     * spans all columns. Kind 16 reads the page's adapter and other kinds read the scene grid's
     * scene adapter.
     */
    @Override
    public int spanSizeAt(int position) {
        switch (this.kind) {
            case 16: {
                RecyclerPage page = (RecyclerPage) target;
                page.getClass();
                CenterFlexboxLayoutManager lm = (CenterFlexboxLayoutManager) payload;
                if (lm.getItemCount() != 1) return lm.getColumnCount();
                RendererAdapter adapter = page.adapter;
                return adapter.getItemViewType(position) == adapter.renderers.indexOfViewType(EmptyItem.class) ? 1 : lm.getColumnCount();
            }
            default: {
                SceneGridPage page2 = (SceneGridPage) target;
                page2.getClass();
                CenterFlexboxLayoutManager lm2 = (CenterFlexboxLayoutManager) payload;
                if (lm2.getItemCount() != 1) return lm2.getColumnCount();
                RendererAdapter adapter2 = page2.sceneAdapter;
                return adapter2.getItemViewType(position) == adapter2.renderers.indexOfViewType(EmptyItem.class) ? 1 : lm2.getColumnCount();
            }
        }
    }

    /**
     * In every branch that checks the result, 8 is the success value; other values take the
     * failure path.
     */
    @Override
    public void onResult(int result, Object data) {
        switch (kind) {
            case 0: {
                FloatBuilder handler = (FloatBuilder) target;
                handler.getClass();
                Callback listener = (Callback) payload;
                // Publishes an item keyed 3 on success and 4 otherwise, to the listener held in
                // payload.
                if (result == 8) handler.publish(new ValueItem(new ItemKey(3, 0, "")), listener);
                else handler.publish(new ValueItem(new ItemKey(4, 0, "")), listener);
                break;
            }
            case 10: {
                GattStepTask page = (GattStepTask) target;
                DeviceAction request = (DeviceAction) payload;
                page.getClass();
                boolean ok = false;
                // The data must be a byte array nonce; any other result or data type goes to the
                // no-key failure path below.
                if (result == 8 && (data instanceof byte[])) {
                    byte[] nonce = (byte[]) data;
                    request.characteristic = request.manager.findCharacteristic(BluetoothConnector.uuidCa53);
                    DeviceLog.debug(request.manager + "start unpairWithAdmin");
                    if (request.characteristic != null) {
                        // The writer's last argument is chosen by the connection's extended flag.
                        DataWriter writer = new DataWriter(request.manager, -1, request.manager.hasExtendedFlag() ? 5 : 2);
                        try {
                            BtDeviceConnection device = request.manager;
                            device.getClass();
                            // Secure connections and connections without the extended flag get the
                            // leading byte 4 before the nonce; otherwise the nonce is written
                            // first and byte 2 follows it.
                            if (device instanceof SecureConnection || !request.manager.hasExtendedFlag()) {
                                writer.writeByte(4);
                                writer.write(nonce);
                            } else {
                                writer.write(nonce);
                                writer.writeByte(2);
                            }
                            // Locking on the connection pairs taking the next packet id with
                            // writing the packet, for other code that locks on the same object.
                            synchronized (request.manager) {
                                ok = writer.writePacketData(request.characteristic, 2,
                                        request.manager.nextId());
                            }
                        } catch (IOException e) {
                            DeviceLog.error("unpairWithAdmin " + e, e);
                        }
                    }
                    // On success the page starts polling. When the network has a gateway, the key
                    // holds the admin role and the unit has a positive device id, the gateway also
                    // posts for that id with 1000 as its second argument.
                    if (ok) {
                        page.startPolling();
                        Network2 net = page.device.network;
                        BaseGateway gateway = (net != null && net.controller != null) ? net.controller.bluetoothController : null;
                        if (gateway != null && net.hasRole(KeyRole.RoleAdmin)
                                && page.device.unit != null && page.device.unit.deviceId > 0) {
                            gateway.postAfterDelay(page.device.unit.deviceId, 1000, false);
                        }
                    } else {
                        // On failure the operation is removed, the completion callback gets false
                        // and the connection is dropped unless a gateway still uses it.
                        DeviceLog.debug(request.manager + " unpairWithAdmin failed");
                        request.manager.removeOperation(request, true);
                        if (request.completion != null) request.completion.onDone(false);
                        request.manager.disconnectIfNoGateway();
                    }
                } else {
                    DeviceLog.debug(request.manager + " unpairWithAdmin failed, no key");
                    request.manager.removeOperation(request, true);
                    if (request.completion != null) request.completion.onDone(false);
                    request.manager.disconnectIfNoGateway();
                }
                break;
            }
            case 15: {
                ConfigSyncRequest auth = (ConfigSyncRequest) target;
                DeviceAction req = (DeviceAction) payload;
                // A non-success result, non-byte data, a missing characteristic and an IOException
                // each end in failSync.
                if (result != 8 || !(data instanceof byte[])) {
                    auth.getClass();
                    ConfigSyncRequest.failSync(req);
                    break;
                }
                auth.getClass();
                byte[] signature = (byte[]) data;
                req.characteristic = req.manager.findCharacteristic(BluetoothConnector.uuidCa52);
                if (req.characteristic != null) {
                    // The signature bytes are written into a fresh writer and sent as one signed
                    // packet on that characteristic.
                    DataWriter writer = new DataWriter(req.manager, 4, 65, false, 11);
                    try {
                        writer.write(signature);
                        req.manager.sendSignedPacket(writer, req.characteristic);
                    } catch (IOException e) {
                        DeviceLog.error("sendSignatureAuth " + e, e);
                        ConfigSyncRequest.failSync(req);
                    }
                } else {
                    ConfigSyncRequest.failSync(req);
                }
                break;
            }
            case 22: {
                // The result and the view in payload are passed to a runnable posted on the UI
                // thread, because this callback may arrive on another thread.
                NetworkListPage page3 = (NetworkListPage) target;
                ((Casa) page3.requireActivity()).runOnUiThread(new IndexedRunnable(page3, result, (View) payload, 2));
                break;
            }
            case 28: {
                SettingsPage page4 = (SettingsPage) target;
                ((Casa) page4.requireActivity()).runOnUiThread(new ResultRunnable(page4, result, data, (String) this.payload, 2));
                break;
            }
            default: {
                SiteListPage page5 = (SiteListPage) target;
                SiteGroup expected = (SiteGroup) payload;
                page5.getClass();
                // Site refresh: on success the returned JSON is parsed into a fresh site and
                // compared with the one held in payload.
                if (result == 8 && (data instanceof JSONObject)) {
                    JSONObject json = (JSONObject) data;
                    try {
                        // The expected site id is written into the JSON before parsing, so the
                        // comparison does not differ only by id; if the put throws, parsing goes
                        // ahead without it.
                        json.put("id", expected.siteId);
                    } catch (JSONException e) { /* ignore */ }
                    SiteGroup fresh = SiteGroup.fromJson(json, expected.domain, true);
                    // Fields are copied into the existing object rather than replacing it, so any
                    // code already holding that site sees the update.
                    if (!expected.equals(fresh)) {
                        DeviceLog.debug(expected + " fillFrom: target=" + fresh);
                        expected.siteId = fresh.siteId;
                        expected.siteName = fresh.siteName;
                        expected.address = fresh.address;
                        expected.icon = fresh.icon;
                        expected.networks.clear();
                        expected.networks.addAll(fresh.networks);
                        // Each copied network is pointed back at this site object, not at the
                        // parsed copy.
                        for (Network2 n : (List<Network2>) expected.networks) {
                            n.setSite(expected, false);
                        }
                        // The rank and id counters are cleared and then recomputed by updateMaxIds
                        // from the new networks.
                        expected.maxRank = 0;
                        expected.idCounter = 0;
                        expected.parameters = UiUtils.merge(expected.parameters, fresh.parameters);
                        expected.updateMaxIds();
                        // Change listeners are notified only when the parsed site differed.
                        expected.domain.notifyChanged();
                    }
                    // When the page is no longer added the model keeps its update, but nothing is posted to the
                    // UI.
                    if (!page5.isAdded()) return;
                    ((Casa) page5.requireActivity()).runOnUiThread(new ActionTask(page5, 22, expected));
                } else {
                    if (!page5.isAdded()) return;
                    ((Casa) page5.requireActivity()).runOnUiThread(new AlertRunnable(page5, 0));
                }
                break;
            }
        }
    }

    /**
     * Removes the handle in payload from the cache's pending set while holding the cache lock,
     * then returns the argument unchanged.
     */
    @Override
    public Object unregister(PendingResult arg) {
        synchronized (target) {
            MessageCache cache = (MessageCache) target;
            String handle = (String) payload;
            cache.pending.remove(handle);
            return arg;
        }
    }

    /**
     * Decodes up to 12 values from the received buffer, one every two bytes starting at offset
     * start + 1. Example: start 4 and count 30 give min(12, 15) = 12 values read at offsets 5, 7,
     * 9 and so on. Nothing happens if the buffer is shorter than start + count.
     */
    @Override
    public void verify(DaliRequest req) {
        byte[] received = req.requestBuffer.toByteArray2();
        Range bounds = (Range) target;
        if (received.length >= bounds.start + bounds.count) {
            byte[] expected = req.responseBuffer.toByteArray2();
            int count = Math.min(12, bounds.count / 2);
            for (int j = 0; j < count; j++) {
                String name = DaliRequest.KEYS[j];
                int idx = bounds.start + j * 2 + 1;
                int raw = received[idx] & 255;
                Object parsed;
                // Rated duration is the raw byte times 2, emergency lamp time is the raw byte,
                // lamp time is the raw byte times 4, and any other key is logged and stored as
                // two-digit hex; for example, raw 30 gives a rated duration of 60.
                if (name.equals("dt1_rated_duration")) parsed = raw * 2;
                else if (name.equals("dt1_lamp_em_time")) parsed = raw;
                else if (name.equals("dt1_lamp_time")) parsed = raw * 4;
                else parsed = String.format(Locale.US, "0x%02X", raw);
                DeviceLog.debug(String.format(Locale.US, "DT1: %s = %s", name, parsed));
                BaseRecord device = (DaliDevice) payload;
                // The status byte at the same index decides the outcome: zero stores the parsed
                // value, and non-zero removes any stored value. The record is marked changed only
                // when something was actually removed.
                if (expected[idx] == 0) {
                    device.setAttribute(parsed, name);
                } else {
                    HashMap<String, Object> map = device.attributes;
                    if (map.get(name) != null) {
                        map.remove(name);
                        device.setDirty(true);
                    }
                }
            }
        }
    }

    /**
     * Toggles the subscription target in the edited scene, removing it if it is a member and
     * adding it otherwise, and returns true to consume the tap.
     */
    @Override
    public boolean onViewTap(View view) {
        BigPhotoPage page = (BigPhotoPage) target;
        DelegatingHolder editor = page.model;
        Subscription sub = (Subscription) payload;
        if (((Scene) editor.scene).hasMember(sub.target)) editor.removeUnit(sub.target);
        else editor.addUnit(sub.target);
        return true;
    }

    public void onStateChanged(Unit unit, InputType input) {
        MessagingHelper helper = (MessagingHelper) target;
        helper.getClass();
        Callback listener = (Callback) payload;
        // A RequestPair is posted only when both the unit and the input are present, and anything
        // else posts a failure.
        if (unit != null && input != null) helper.postResult(new ValueItem(new RequestPair(unit, input)), listener);
        else helper.postResult(new TextItem(), listener);
    }

    @Override
    public Object runTraced(com.google.firebase.components.ComponentContainer in) {
        switch (this.kind) {
            case 6: {
                Context context = in.get(Context.class);
                String version = ((VersionExtractor) payload).extract(context);
                return new VersionInfo((String) target, version);
            }
            default: {
                String tag = (String) target;
                TracedStep step = (TracedStep) payload;
                try {
                    Trace.beginSection(tag);
                    return step.factory.runTraced(in);
                } finally {
                    Trace.endSection();
                }
            }
        }
    }

    /**
     * Reads the rest of the response as the payload bytes: byte 0 indexes InputType.VALUES and
     * byte 1 is looked up as the source unit id. A missing byte 1 looks up unit 0, and a missing
     * byte 0 gives type -1.
     */
    @Override
    public void onResult(Unit unit, Command cmd, VarIntDataInput response) {
        UnitCommandQueue queue = (UnitCommandQueue) target;
        queue.getClass();
        TaggedDispatcher listener = (TaggedDispatcher) payload;
        InputType input = null;
        if (unit != null && response != null) {
            byte[] bytes = response.readRemaining();
            if (listener != null) {
                Unit source = queue.network.findUnit(bytes != null && bytes.length > 1 ? bytes[1] : 0);
                byte type = (bytes != null && bytes.length > 0) ? bytes[0] : (byte) -1;
                // The type is a signed byte, so negative or out-of-range values leave the input
                // null and the listener posts a failure.
                if (type >= 0 && type < InputType.VALUES.length) input = InputType.VALUES[type];
                listener.onStateChanged(source, input);
            }
        } else if (listener != null) {
            listener.onStateChanged(null, null);
        }
    }

    @Override
    public void hide() {
        ((LabelledLoadingView) target).setVisibility(View.INVISIBLE);
        DoneCallback cb = (DoneCallback) payload;
        // The optional done callback always receives true here.
        if (cb != null) cb.onDone(true);
    }

    @Override
    public void handle(Casa activity, View tile) {
        DeviceAssignFragment page = (DeviceAssignFragment) target;
        page.getClass();
        // Taps are forwarded to the page only for tiles tagged with a network that the matcher in
        // payload accepts; all other tiles are ignored.
        if (tile.getTag() instanceof Network2) {
            Network2 net = (Network2) tile.getTag();
            if (((UnitMatcher) payload).matches(net)) page.onClick(tile);
        }
    }

    @Override
    public void onResult(Controller controller) {
        ScheduleListPage set = (ScheduleListPage) target;
        set.getClass();
        // A null controller is ignored. A controller with revision 0 (the event page's delete
        // button resets it) is removed, and any other updates the payload controller.
        if (controller != null) {
            // The payload controller is updated in place from the returned one.
            if (controller.revision == 0) controller.requestRefresh();
            else ((Controller) payload).updateFrom(controller);
        }
    }

    /**
     * Kind 1 deletes the given event rows in one statement; other kinds record each map entry as a
     * dropped-event loss.
     */
    @Override
    public Object execute2() {
        switch (kind) {
            case 1: {
                EventStore es = ((EventStoreHolder) target).eventStore;
                es.getClass();
                Iterable events = (Iterable) payload;
                // An empty id list returns early, so no statement is compiled for it.
                if (!events.iterator().hasNext()) return null;
                String sql = "DELETE FROM events WHERE _id in " + EventStore.toIdList(events);
                es.getDatabase().compileStatement(sql).execute();
                return null;
            }
            default: {
                EventStoreHolder holder = (EventStoreHolder) target;
                holder.getClass();
                for (Map.Entry<String, Integer> e : ((Map<String, Integer>) payload).entrySet()) {
                    // The map value is unboxed to a long count; a null value throws
                    // NullPointerException.
                    long id = e.getValue();
                    LogEventDropped.Reason reason = LogEventDropped.Reason.INVALID_PAYLOD;
                    String tag = e.getKey();
                    // Every entry is recorded with the same invalid-payload reason, under its map
                    // key.
                    holder.lossStore.recordLoss(id, reason, tag);
                }
                return null;
            }
        }
    }

    /**
     * The argument is ignored; the intent stored in payload is what gets routed.
     */
    @Override
    public void onIntent(PendingResult arg) {
        IntentRouter router = (IntentRouter) target;
        router.route((Intent) payload);
    }

    /**
     * Fires the entry's owning scene trigger on each affected unit's controller with the given
     * state.
     */
    public void notifyChanged(FixtureControl entry, boolean state) {
        ControlListFragment page = (ControlListFragment) target;
        List<Unit> units = (List<Unit>) payload;
        Controllable source;
        // A non-null unit list limits the trigger to those units, and null falls back to all of the
        // page's units.
        if (units != null) {
            page.getClass();
            source = new SliderValueItem(units, entry, 1);
        } else {
            source = page.group;
        }
        for (Unit u : (List<Unit>) source.getUnits()) {
            // The scene id comes from the entry, so every unit is triggered with the same id.
            int sceneId = entry.getOwner();
            // Every unit must have a network with a controller, or this call throws.
            u.context.controller.onTrigger(u, sceneId, state);
        }
    }

    /**
     * Kind 11 passes a result on to the optional response callback in payload and then sends the
     * request's next step. A failure logs and fails the request without sending the next step.
     * Other kinds run the verifier in payload whatever the result.
     */
    @Override
    public void onResult(Unit unit, CommandType type, byte[] result) {
        switch (this.kind) {
            case 11: {
                DaliRequest request = (DaliRequest) target;
                request.getClass();
                // A null result counts as success only for the first CommandType constant. The
                // callback runs before the request moves on to its next step.
                if (result != null || type.ordinal() <= 0) {
                    ResponseCallback cb = (ResponseCallback) payload;
                    if (cb != null) cb.onResult(unit, type, result);
                    request.sendNext();
                    break;
                }
                DeviceLog.debug(request + " request failed");
                // After fail the request does not advance, so the remaining steps are not sent.
                request.fail("Request failed");
                break;
            }
            default: {
                DaliRequest request2 = (DaliRequest) target;
                request2.getClass();
                RequestVerifier v = (RequestVerifier) payload;
                // The verifier reads the request's own buffers, not the result argument, and a
                // null verifier makes this a no-op.
                if (v != null) v.verify(request2);
                break;
            }
        }
    }
}
