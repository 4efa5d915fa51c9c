/*
 * Runs one of several deferred actions, chosen by the int kind, on up to four untyped operands
 * that run() casts to the types that kind expects. Kind 0 schedules a transport event for
 * EventService. Kinds 1 and 2 refresh a Bluetooth device. Kind 3 duplicates a fixture unit or
 * prompts for an id, and kind 4 relabels a DALI device or rejects a scan. Kinds 5 to 7 post
 * changes or results to a session listener, and any other kind builds a faceplate list for an NFC
 * tag. Callers must put each operand in the slot its kind reads, because a wrong type fails with
 * ClassCastException only when the task runs.
 */
package app.gateway;


import model.Network2;
import app.check.DeviceRegistry;
import app.dali.DaliDevice;
import app.device.Device;
import app.device.sync.DeviceSession;
import app.device.sync.ListenerSession;
import app.dispatch.TaskDispatcher;
import veldenia.ambi.pages.FilterPredicate;
import app.messaging.MessagingHelper;
import app.model.Fixture;
import app.model.FixtureStatus;
import app.model.Unit;
import nfc.reader.NfcVReader;
import app.log.Callback;
import app.log.ValueItem;
import app.queue.AccessCallback;
import app.pairing.AccessResultCallback;
import app.results.FaceplateResolver;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import app.events.PendingRequest;
import app.events.ItemsChanged;
import app.events.DevicesConfirmed;
import app.events.DevicesRejected;
import app.restore.RestoreStatusEvent;
import app.history.RestoreOutcome;
import faceplate.TagInfo;
import com.google.android.datatransport.runtime.backends.TransportBackend;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.pages.CellListFragment;
import veldenia.ambi.ui.Casa;

import tasks.ActionFilter;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class DeferredTask implements Runnable {

    /**
     * kind selects the branch of run(); value, arg, extra and payload hold that branch's operands
     * and mean different things per kind.
     */
    public final int kind;
    public final Object value;
    public final Object arg;
    public final Object extra;
    public final Object payload;

    /**
     * General constructor, where slot order must match the branch: for example, EventService
     * builds kind 0 with itself, the context, the callback and the event.
     */
    public DeferredTask(Object value, Object arg, Object extra, Object payload, int kind) {
        this.kind = kind;
        this.value = value;
        this.arg = arg;
        this.extra = extra;
        this.payload = payload;
    }

    /**
     * Fixes kind 4, with the session as value, the DALI device as arg and the changed key as
     * extra; the final String parameter is not stored.
     */
    public DeferredTask(DeviceSession value, DaliDevice arg, String extra, Object payload, String ignored) {
        this.kind = 4;
        this.value = value;
        this.arg = arg;
        this.extra = extra;
        this.payload = payload;
    }

    /**
     * Fixes kind 7 and sets arg to UpdateFailed, so the confirmation always posts that status;
     * extra is the device list and payload the string sent with it.
     */
    public DeferredTask(ListenerSession value, List extra, String payload) {
        this.kind = 7;
        RestoreOutcome result = RestoreOutcome.UpdateFailed;
        this.value = value;
        this.arg = result;
        this.extra = extra;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind)
        {
            case 0: {
                TransportContext transportevent = (TransportContext)arg;
                TransportScheduleCallback callback = (TransportScheduleCallback)extra;
                EventInternal transportrequest = (EventInternal)payload;
                EventService event = (EventService)value;
                try
                {
                    // An unregistered transport only logs a warning; nothing is thrown to the
                    // caller, the callback is told. Any exception while creating or submitting the
                    // request is caught, logged and handed to the callback too.
                    TransportBackend transportbackend = event.transports.get(transportevent.getBackendName());
                    if (transportbackend == null)
                    {
                        String s = (new StringBuilder()).append("Transport backend '").append(transportevent.getBackendName()).append("' is not registered").toString();
                        EventService.logger.warning(s);
                        callback.onSchedule(new IllegalArgumentException(s));
                    } else
                    {
                        // The backend decorates the request first, and the decorated copy, not the
                        // original, is what TaskDispatcher receives inside the guard's critical
                        // section.
                        EventInternal transportrequest1 = transportbackend.decorate(transportrequest);
                        SynchronizationGuard taskscheduler = event.scheduler;
                        taskscheduler.runCriticalSection(new TaskDispatcher(event, transportevent, transportrequest1, 1));
                        // Success is reported only after runCriticalSection returns; if it throws,
                        // the catch reports that exception and this null call is skipped.
                        callback.onSchedule(null);
                    }
                }
                catch (Exception exception)
                {
                    EventService.logger.warning((new StringBuilder()).append("Error scheduling event ").append(exception.getMessage()).toString());
                    callback.onSchedule(exception);
                }
                break;
            }

            case 1: {
                MessagingHelper helper = (MessagingHelper) value;
                ActionFilter currentState = (ActionFilter)(Callback)payload;
                Unit lifecycleManager = (Unit)extra;
                // Kinds 1 and 2 differ only in the callback built, AccessResultCallback here and
                // AccessCallback below, both given the helper, the unit and the filter from
                // payload.
                BluetoothConnector.refreshDevice(
                        (Device)arg, new AccessResultCallback(helper, lifecycleManager, currentState, 0));
                break;
            }

            case 2: {
                MessagingHelper helper = (MessagingHelper) value;
                ActionFilter deviceCallback = (ActionFilter)(Callback)payload;
                Unit lifecycleManager = (Unit)extra;
                BluetoothConnector.refreshDevice(
                        (Device)arg, new AccessCallback(helper, lifecycleManager, deviceCallback, 1));
                break;
            }

            case 3: {
                CellListFragment fragment = (CellListFragment) value;
                Fixture fixture = (Fixture)arg;
                // A loaded fixture is duplicated with extra as the Casa and payload as the
                // Network2; otherwise the id prompt appears only when the fragment has items, and
                // with none nothing happens.
                if(fixture.status == FixtureStatus.FixtureStatusLoaded) {
                    CellListFragment.duplicateUnit((Casa) extra, (Network2) payload, fixture);
                } else if(fragment.hasItems()) {
                    fragment.promptFixtureId();
                }
                break;
            }

            case 4: {
                DeviceSession session = (DeviceSession) value;
                String key = (String)extra;
                // A null or empty key ends the task without touching the device.
                if(TextUtils.isEmpty(key))
                    break;

                DaliDevice daliDevice = (DaliDevice) arg;

                // Only devices with a nonzero serial or that are addressable are handled; any
                // other device is skipped whatever the key.
                if(daliDevice.getSerial() != 0L || daliDevice.isAddressable())
                {
                    // Any of these five keys rebuilds the display label; for example, address
                    // label A3, name Driver and tags 1 and 52 give "DALI A3: Driver [EM] [D4i]",
                    // with the tag suffixes always in that order.
                    if(TextUtils.equals(key, "status") || TextUtils.equals(key, "address") || TextUtils.equals(key, "model") || TextUtils.equals(key, "serial") || TextUtils.equals(key, "ODM"))
                    {
                        StringBuilder stringbuilder = new StringBuilder("DALI ");
                        stringbuilder.append(daliDevice.getAddressLabel()).append(": ").append(daliDevice.getDisplayName());
                        if(daliDevice.hasTag("1"))
                            stringbuilder.append(" [EM]");
                        if(daliDevice.hasTag("52"))
                            stringbuilder.append(" [D4i]");
                        // The built label is passed along with the attribute name _uiLabel.
                        daliDevice.putAttribute(stringbuilder.toString(), "_uiLabel");
                    } else
                    if(TextUtils.equals(key, "err") && daliDevice.bus.isOpen() && session.deviceSet != null)
                    {
                        RestoreOutcome res = RestoreOutcome.ScanAndReadMB;
                        List list = (List) session.deviceSet.getDevices();
                        // getClass() on a null hub throws NullPointerException, so a missing hub
                        // stops the task before reject is called.
                        session.hub.getClass();
                        session.reject(res, list, app.hub.Hub.currentTimeText());
                    }
                }
                break;
            }

            case 5: {
                DeviceSession deviceSession = (DeviceSession) value;
                PendingRequest activesession = deviceSession.listener;
                // Without a listener the change is dropped; nothing is kept to post later.
                if(activesession != null)
                {
                    activesession.peer.getOrCreateStore().setValue(new ItemsChanged((List)arg, (String)extra, (String)payload));
                }
                break;
            }

            case 6: {
                DeviceSession deviceSession = (DeviceSession) value;
                PendingRequest active = deviceSession.listener;
                if(active != null)
                {
                    MessagingHelper messaging = active.peer;
                    // The status goes out before the result. The listener and device set are then
                    // cleared, so only the first completion reaches the listener and later tasks
                    // for this session do nothing.
                    // Turned down, the run's devices are shown without a save (not editing).
                    messaging.getOrCreateStore().setValue(new DevicesRejected((String)payload, (List)extra, active.autoConfirm));
                    messaging.getOrCreateCache().setValue(new RestoreStatusEvent((RestoreOutcome)arg));
                    deviceSession.listener = null;
                    deviceSession.deviceSet = null;
                }
                break;
            }

            case 7: {
                ListenerSession listenerSession = (ListenerSession) value;
                PendingRequest activesession = (PendingRequest)listenerSession.state2;
                if(activesession != null)
                {
                    MessagingHelper messaging = activesession.peer;
                    // The confirmed devices go to the store and the status to the cache; clearing
                    // state2 afterwards means only the first kind 7 task for this session posts
                    // anything.
                    messaging.getOrCreateStore().setValue(new DevicesConfirmed((String)payload, (List)extra, activesession.autoConfirm));
                    messaging.getOrCreateCache().setValue(new RestoreStatusEvent((RestoreOutcome)arg));
                    listenerSession.state2 = null;
                }
                break;
            }

            default: {
                NfcVReader reader = (NfcVReader) value;
                // Any kind outside 0 to 7 lands here; the first registry entry accepted by
                // FilterPredicate(4, tagType) is chosen, or null when none matches.
                Stream stream = DeviceRegistry.entries().stream();
                TagInfo tagType = (TagInfo)arg;
                TagInfo tagInfo = (TagInfo) stream.filter(new FilterPredicate(4, tagType)).findFirst().orElse(null);
                Stream stream1 = DeviceRegistry.entries().stream();
                Context context = (Context)extra;
                // Every registry entry is mapped through FaceplateResolver with the reader, the
                // context and the chosen entry, so the list has one element per entry in registry
                // order, even when no match was found.
                List list = (List) stream1.map(new FaceplateResolver(reader, context, tagInfo, 3)).collect(Collectors.toList());
                // The resulting list, wrapped in a ValueItem, goes back through the reader to the
                // callback held in payload.
                reader.deliver(new ValueItem(list), (Callback)payload);
                break;
            }
        }
    }
}
