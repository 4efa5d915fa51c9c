/*
 * Each kind casts target and payload to its own types, so a task built with the wrong objects
 * fails with ClassCastException when it runs. The kinds cover unit info requests, export, promise
 * and collector completion, prioritized and callable execution, and several device discovery
 * session steps that post their results back through the session handler. Kind 10 sleeps, so tasks
 * of that kind must run off the main thread.
 */
package app.model;

import model.Network2;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import app.actions.DeferredCall;
import app.bluetooth.gatt.BaseGateway;
import app.cloud.network.DeviceTrackingReport;
import app.dali.DaliBus;
import app.dali.DaliDevice;
import app.dali.DaliScanner;
import app.device.Device;
import app.device.sync.DeviceGroup;
import app.device.sync.DeviceIdMapper;
import app.device.sync.DeviceSession;
import app.device.sync.DeviceSet;
import app.device.sync.DeviceStatusFilter;
import app.device.sync.ListenerSession;
import app.device.sync.SessionDeviceAction;
import app.device.sync.SessionNotifyTask;
import app.device.sync.ViewUpdateTask;
import app.ble.UnitCommandQueue;
import app.ui.handlers.ItemMapper;
import app.ui2.DelayedLauncher;
import app.vnode.NodeController;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.CallbackAdapter;
import veldenia.ambi.pages.DiscoveryResultConsumer;
import veldenia.ambi.pages.ResultConsumer;
import veldenia.ambi.pages.SwitchDelegate;
import veldenia.ambi.util.UiUtils;
import common.BusEntryAction;
import app.log.Callback;
import app.log.ValueItem;
import components.Collector;
import components.Promise;
import app.hub.Hub;
import executors.Completion;
import executors.PriorityTask;
import filters.ItemPredicate;
import provider.Provider;
import app.device.DeviceState;
import app.history.RestoreOutcome;
import swipe.TaggedWrapper;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

// Runs one of several deferred actions, selected by kind.
public final class RunnableTask implements Runnable
{
	public final int kind;
	public final Object target, payload;

	public RunnableTask(Object host, int type, Object data)
	{
		kind = type; target = host; payload = data;
	}

	@Override public final void run()
	{
		switch (kind)
		{
			case 0:
			{
				Domain domain = ((Network2) target).domain;
				Unit unit = (Unit) payload;
				// A null unit or network, or a gateway that is not a UnitCommandQueue, makes this a
				// no-op.
				if (unit != null)
				{
					Network2 network = unit.context;
					if (network != null)
					{
						BaseGateway gateway = network.controller.bluetoothController;
						if (gateway instanceof UnitCommandQueue)
						{
							UnitCommandQueue bridge = (UnitCommandQueue) gateway;
							// Units of current modes are asked for their device info, which
							// CallbackAdapter reports. Legacy units get a plain tracking report.
							if (!unit.mode.isLegacyUnit())
								bridge.requestParameter(unit, new CallbackAdapter(domain, 23, unit));
							else
							{
								CloudConnector connector = domain.cloudConnector;
								Device device = unit.getDevice();
								Date date = new Date();
								SwitchDelegate handler = new SwitchDelegate(6);
								connector.executeWhenConnected(new DeviceTrackingReport(connector, unit.context, device, null, date, handler, 0));
							}
						}
					}
				}
				break;
			}
			case 1:
			{
				Network2 network2 = (Network2) target;
				network2.onExport((BoolListener)payload);
				break;
			}
			case 2:
			{
				Promise promise = (Promise) target;
				Provider outcome = (Provider) payload;
				// The once-only check runs before the lock is taken; inside the lock, waiting is
				// cleared and the provider becomes the value.
				if (promise.value != Promise.UNSET) throw new IllegalStateException("provide() can be called only once.");
				synchronized (promise) {
					promise.waiting = null;
					promise.value = outcome;
				}
				break;
			}
			case 3:
			{
				Collector collector = (Collector) target;
				Provider future = (Provider) payload;
				synchronized (collector) {
					// Before values exists the provider is parked in pending; after that its
					// result is read at once with get().
					if (collector.values == null)
						collector.pending.add(future);
					else
						collector.values.add(future.get());
				}
				break;
			}
			case 4:
			{
				PriorityTask wrapper = (PriorityTask) target;
				// Priority and policy apply to the thread running this task, which then runs the
				// wrapped runnable on that same thread.
				android.os.Process.setThreadPriority(wrapper.priority);
				if (wrapper.policy != null) StrictMode.setThreadPolicy(wrapper.policy);
				((Runnable)payload).run();
				break;
			}
			case 5:
			{
				java.util.concurrent.Callable callable = (java.util.concurrent.Callable) target;
				TaggedWrapper callback = (TaggedWrapper) payload;
				// The result, or any Exception, goes to the Completion stored in callback.value;
				// Errors are not caught.
				try {
					Object result = callable.call();
					((Completion)callback.value).onSuccess(result);
				}
				catch (Exception e) {
					((Completion)callback.value).onError(e);
				}
				break;
			}
			case 6:
				((DeviceSession) target).sendPeerRequest((DaliDevice) payload);
				break;
			case 7:
			{
				DeviceSession session = (DeviceSession) target;
				Map event = (Map) payload;
				if (event != null)
				{
					int unitId = (int) UiUtils.toNumber(event.get("unit"));
					Hub hub = session.hub;
					// Only events for the controller's own unit are handled.
					if (unitId == ((NodeController) hub.controller).unit.deviceId)
					{
						int code = (int) UiUtils.toNumber(event.get("event"));
						// The event value is read and then discarded.
						UiUtils.toNumber(event.get("value"));
						NodeController controller = (NodeController) hub.controller;
						// Codes 3, 19 and 35 only post a device list notification, code 51 also
						// restarts discovery, and any other code is ignored.
						if (code != 3 && code != 19 && code != 35)
						{
							if (code == 51)
							{
								List devices = session.deviceSet.getDevices();
								String time = controller.getDiscoveryTimeText();
								session.postOnHandler(new SessionNotifyTask(session, devices, time, 1));
								// Code 51 stops listening to the network, moves the hub to state
								// 15, resets it and clears its attempt count before scanning.
								if (controller.getNetwork() != null) controller.getNetwork().removeListener(session);
								hub.setState(15);
								hub.reset();
								hub.attempts = 0;
								DaliBus bus = (DaliBus) hub.bus;
								// Without a bus the session is rejected with the current device
								// list, and no scan runs.
								if (bus == null)
									session.reject(RestoreOutcome.ScanAndReadMB, session.deviceSet.getDevices(), Hub.currentTimeText());
								else
								{
									DaliScanner scanner = (DaliScanner) hub.scanner;
									// An existing scanner is reset and reused, while a new one is
									// stored in hub.scanner, which is read back below so both
									// paths set up the same object.
									if (scanner == null) hub.scanner = new DaliScanner(bus);
									else scanner.reset();
									// BusEntryAction 2 runs on every bus device and group before
									// the scan starts.
									bus.getDevices().forEach(new BusEntryAction(2, bus));
									bus.getGroups().forEach(new BusEntryAction(2, bus));
									DaliScanner activeScanner = (DaliScanner) hub.scanner;
									activeScanner.skipSecondPass = false;
									activeScanner.readMemoryBanks = true;
									activeScanner.ready = true;
									activeScanner.listener = session;
									activeScanner.minAddress = 64;
									activeScanner.maxAddress = 63;
									activeScanner.offset = 0;
									activeScanner.notifyProgress = true;
									activeScanner.reportStatus = true;
									activeScanner.assignAddresses = false;
									activeScanner.start(bus);
								}
							}
						}
						else
						{
							List devices = session.deviceSet.getDevices();
							String time = controller.getDiscoveryTimeText();
							session.postOnHandler(new SessionNotifyTask(session, devices, time, 1));
						}
					}
				}
				break;
			}
			case 8:
			{
				DeviceSession session = (DeviceSession) target;
				session.deviceSet.items.forEach(new ResultConsumer());
				// After every item has passed through ResultConsumer, the index restarts at 0 and
				// only items matching NEW_DEVICE are sent.
				session.pendingIndex.set(0);
				DeviceSet deviceSet = session.deviceSet;
				DeviceState state = DeviceState.NEW_DEVICE;
				session.sendDeviceStates((List) deviceSet.items.stream().filter(new DeviceStatusFilter(state, 0)).collect(Collectors.toList()));
				break;
			}
			case 9:
			{
				ListenerSession session = (ListenerSession) target;
				Hub hub = session.hub;
				// Nodes are mapped to session items and ordered by the DeviceActionListener key,
				// with the DeviceIdMapper long as tie-breaker. They are then grouped under the
				// discovery time and delivered to the callback on the session handler.
				List hits = (List) ((NodeController) hub.controller).getSortedNodes().stream()
						.map(new ItemMapper(6, session))
						.sorted(Comparator.comparing(new DeviceActionListener(9)).thenComparingLong(new DeviceIdMapper()))
						.collect(Collectors.toList());
				String title = ((NodeController) hub.controller).getDiscoveryTimeText();
				DeviceGroup details = new DeviceGroup(title, hits);
				session.postOnHandler(new DeferredCall((Callback) payload, new ValueItem(details), 4));
				break;
			}
			case 10:
			{
				List entries = (List) payload;
				ListenerSession session = (ListenerSession) target;
				Hub hub = session.hub;
				String time = Hub.currentTimeText();
				try {
					session.postOnHandler(new ViewUpdateTask(session, entries, time, 0));
					// Actions on items matching predicates 18 and 20 each run before the removeIf
					// calls with 19 and 21. The removals change entries in place, so it must be a
					// mutable list, and the later consumer sees the trimmed list.
					entries.stream().filter(new ItemPredicate(18)).forEach(new SessionDeviceAction(session, 0));
					entries.removeIf(new ItemPredicate(19));
					entries.stream().filter(new ItemPredicate(20)).forEach(new SessionDeviceAction(session, 1));
					entries.removeIf(new ItemPredicate(21));
					// The one-second pause blocks the calling thread before nodes are requested
					// again.
					Thread.sleep(1000L);
					ResultConsumer consumer = new ResultConsumer(session, entries, 3);
					NodeController controller = (NodeController) hub.controller;
					Unit unit = controller.unit;
					// With no controller unit the consumer gets FALSE at once; otherwise the
					// unit's session is kept alive before the request.
					if (unit == null)
						consumer.accept(Boolean.FALSE);
					else
					{
						unit.getSession().keepAlive();
						controller.requestNodes(new DiscoveryResultConsumer(hub, unit, consumer, 1));
					}
				}
				catch (InterruptedException e) {
					// An interrupt skips the node request and posts the kind 1 view update with
					// the same time text.
					session.postOnHandler(new ViewUpdateTask(session, entries, time, 1));
				}
				break;
			}
			default:
				Context context = (Context) payload;
				// On API 28 and later the handler is asynchronous, so synchronization barriers do
				// not hold its messages back.
				Handler handler = Build.VERSION.SDK_INT >= 28 ? androidx.core.os.HandlerCompat.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
				// nextInt(1000) returns 0 to 999, so the launch runs 5000 to 5999 ms later on the
				// main thread.
				int delay = new Random().nextInt(Math.max(1000, 1));
				handler.postDelayed(new DelayedLauncher(context, 1), delay + 5000);
		}
	}
}
