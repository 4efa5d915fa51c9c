/*
 * A timer task that runs one periodic step for a target object, chosen by an integer kind and cast
 * to the type that branch expects. Kinds 0 to 19 cover a frame counter reset, Bluetooth device
 * housekeeping and rescans, firmware update polling, UI page ticks, Hue bridge binding and cloud
 * socket keepalive. Any other kind runs network maintenance scheduling for a Domain. All state
 * lives in the target's fields and is changed from the timer thread. Several UI branches set a
 * flag before posting the target to the UI thread, so later ticks return early while that flag
 * stays set.
 */
package app.tasks;




import veldenia.ambi.pages.WiFiSetupPage;
import veldenia.ambi.pages.UpdatePage;
import model.Network2;
import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.ConnectionState;
import app.bluetooth.gatt.DeviceAction;
import app.bluetooth.gatt.FirmwareUpdater;
import sorting.CommandComparator;
import app.dali.DaliFullScanTask;
import app.dali.DaliScanner;
import app.dali.PeriodicTask;
import filters.NodeFilter;
import app.hue.HueGateway;
import app.log.DeviceLog;
import app.model.Fixture;
import app.model.FixtureStatus;
import app.model.NetworkScheduler;
import app.model.NetworkStatus;
import app.model.Unit;
import processing.ProcessingSession;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.hue.HueConnector;
import veldenia.ambi.gateway.remote.CloudStream;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.CalibrationPage;
import veldenia.ambi.pages.ConnectionController;
import veldenia.ambi.pages.CountdownRunnable;
import veldenia.ambi.pages.DeviceAssignFragment;
import veldenia.ambi.pages.FirmwareUpgradePage;
import veldenia.ambi.pages.FirmwareUpgradePage2;
import veldenia.ambi.pages.GatewayDetailPage;
import veldenia.ambi.pages.GatewayPairPage;
import veldenia.ambi.pages.IdentifyBlinker;
import veldenia.ambi.pages.LampPage;
import veldenia.ambi.pages.NearestDevicePage;
import veldenia.ambi.pages.UnpairPage;
import veldenia.ambi.pages.PayloadHolder;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;
import java.util.stream.Collectors;

/**
 * Timer task that dispatches periodic work to one of several owners, selected by {@code kind}.
 */
public final class DispatchTask extends TimerTask {
	/**
	 * Selects the branch in run. Any value outside 0 to 19 falls to the default branch, which
	 * casts target to Domain.
	 */
	public final int kind;
	/**
	 * Must have the runtime type that run casts it to for this kind, or the first tick throws
	 * ClassCastException.
	 */
	public final Object target;

	public DispatchTask(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (kind) {
			// Zeroing the counter makes it count only the frames seen between two ticks.
			case 0 -> { ProcessingSession session = (ProcessingSession) target; session.framesThisSecond = 0; return; }
			case 1 -> {
				BluetoothConnector connector = (BluetoothConnector) target;
				// Nothing is touched when the connector's timer task is cleared, the connector is
				// backgrounded or the domain is closing.
				if (connector.m_timerTask == null) return;
				if (connector.backgrounded) return;
				if (connector.domain.closing) return;
				List<BtDeviceConnection> resetQueue = new ArrayList<>();
				List<BtDeviceConnection> crashQueue = new ArrayList<>();
				List<BtDeviceConnection> deviceList = connector.copyDevices();
				long now = System.currentTimeMillis();
				// Crash handling starts only 20000 ms after m_startTime and while the network is
				// available. For example, a start at 0 and a tick at 25000 give true if the
				// network is up.
				boolean cloudLookup = now - connector.m_startTime > 20000 && //
					connector.domain.cloudConnector.isNetworkAvailable();
				for (BtDeviceConnection device : deviceList) {
					Fixture fixture = device.getFixture();
					// A device is dropped when timeoutIdle reports it, or when its fixture is
					// loaded, a pending tag is set and the fixture's vendor differs from that tag.
					boolean remove = device.timeoutIdle();
					if (!remove && fixture != null) {
						String tag = connector.domain.pendingTag;
						if (fixture.status == FixtureStatus.FixtureStatusLoaded && tag != null && !tag.equals(fixture.vendor)) {
							remove = true;
						}
					}
					if (remove) {
						connector.removeDevice(device);
					} else if (fixture != null && fixture.status == FixtureStatus.FixtureStatusNotFound) {
						resetQueue.add(device);
					}
					// Bit 1 of the flags marks a crashed device. A device can be removed and also
					// be queued for crash handling in the same tick.
					if (cloudLookup && (device.flags & 1) != 0) {
						DeviceLog.info(connector + " chrashed device " + device);
						crashQueue.add(device);
					}
				}
				// The batch is handed over only if configQueue is empty. The check and the fill
				// happen under its lock, so one tick starts processing. If the queue is busy, the
				// batch is dropped and gathered again on a later tick.
				if (!resetQueue.isEmpty()) {
					boolean runConfig = false;
					synchronized (connector.configQueue) {
						if (connector.configQueue.isEmpty()) {
							runConfig = true;
							connector.configQueue.addAll(resetQueue);
						}
					}
					if (runConfig) {
						connector.processConfigQueue();
					}
				}
				if (!crashQueue.isEmpty()) {
					boolean runCrash = false;
					synchronized (connector.crashQueue) {
						if (connector.crashQueue.isEmpty()) {
							runCrash = true;
							connector.crashQueue.addAll(crashQueue);
						}
					}
					if (runCrash) {
						// Resetting the start time turns cloudLookup off for the next 20000 ms,
						// which spaces out crash batches.
						connector.m_startTime = now;
						connector.processCrashQueue();
					}
				}
				long fromLast = now - connector.m_lastScanResultReceivedAt;
				// The counter is post-incremented, so a rescan is first considered on the 12th
				// tick, when the value is 11. It also needs 20000 ms without a scan result, or no
				// scan running. The counter resets even if a check below then returns without
				// rescanning.
				if (connector.m_connectionCount++ > 10 && (fromLast >= 20000 || !connector.m_isScanning)) {
					connector.m_connectionCount = 0;
					if (!connector.domain.bluetoothDisabled) {
						if (connector.m_adapter == null) return;
						// no rescan while any device or gateway is still connecting
						for (BtDeviceConnection device : new ArrayList<>(connector.copyDevices())) {
							if (device.state == ConnectionState.ConnectionConnecting) {
								return;
							}
						}
						for (BtDeviceConnection device : new ArrayList<>(connector.m_peripherals)) {
							if (device.state == ConnectionState.ConnectionConnecting) return;
						}
						// Gateways of every network also block the rescan while they are
						// connecting.
						for (Network2 network : connector.domain.getNetworks()) {
							BaseGateway gateway = network.controller.bluetoothController;
							boolean isConnecting = gateway != null && gateway.device.state ==
								ConnectionState.ConnectionConnecting;
							if (isConnecting) return;
						}
						DeviceLog.debug("rescan fromLast=" + fromLast);
						connector.restartScan();
					}
				}
			}
			case 2 -> {
				DeviceAction action = (DeviceAction) target;
				action.onReady();
			}
			case 3 -> { // FirmwareUpdater
				FirmwareUpdater updater = (FirmwareUpdater) target;
				boolean updateDone = false;
				// When the updater is not running, the checks are skipped and only the cleanup
				// below runs.
				if (updater.running) {
					if (updater.isAddon) {
						updateDone = updater.firmware.version == updater.fixture.hardwareRevision;
					} else if (updater.isVendor) {
						updateDone = updater.firmware.version == updater.fixture.vendorFirmwareVersion;
						int value = updater.fixture.updateState;
						// Vendor progress codes 0x80 to 0xE4 map to 0 to 1. For example, 0xB2 is
						// 178, minus 128 gives 50, which posts status 5 with 0.5. Any progress
						// resets attempts, so the timeout counts from the last progress. Codes of
						// 0xE5 and above post status 6.
						if (0x80 <= value && value <= 0xE4) {
							updater.postStatus(5, (float) (value - 0x80) / 100);
							updater.attempts = 0;
						} else if (value >= 0xE5) {
							updater.postStatus(6, 1);
						}
					} else if (updater.isBatterySensor) {
						updateDone = true;
					} else {
						// Other fixtures are matched by address. The update is done when that
						// connection's firmware version equals the target version and, if
						// targetFixture is set, the fixture ids also match.
						BtDeviceConnection matching = updater.fixture.connector.findDeviceById(
							updater.fixture.getAddress2());
						if (matching != null) {
							updateDone = matching.firmwareVersion == updater.firmware.version;
							if (updateDone && updater.targetFixture != null) {
								if (updater.targetFixture.fixtureId != matching.getFixture().fixtureId) {
									updateDone = false;
								}
							}
							if (updateDone && updater.variant != null) {
								matching.firmwareVariant = updater.variant;
							}
						}
					}
					// Because attempts is post-incremented, ticks with attempts 0 to 19 return and
					// keep the listener and timer alive. The tick that reads 20 posts status 7 and
					// falls through to cleanup.
					if (updateDone) {
						updater.postStatus(8, 1);
					} else if (updater.attempts++ >= 20) {
						updater.postStatus(7, 1);
					} else {
						return;
					}
				}
				// Reached after status 8 or 7, or when not running. It cancels and clears the
				// listener and the timeout timer.
				if (updater.listener != null) {
					updater.listener.cancel();
					updater.listener = null;
				}
				if (updater.timeoutTimer != null) {
					updater.timeoutTimer.purge();
					updater.timeoutTimer.cancel();
					updater.timeoutTimer = null;
				}
			}
			case 4 -> { CalibrationPage page = (CalibrationPage) target;
				// A cleared calibrationTask stops posting. Setting calibrating before posting
				// makes later ticks skip while it stays set.
				if (page.calibrationTask == null || page.calibrating) return;
				page.calibrating = true;
				((Casa) page.getActivity()).runOnUiThread(page);
			}
			case 5 -> { GatewayDetailPage page = (GatewayDetailPage) target;
				// A refreshState of 2 skips the refresh.
				if (page.refreshState != 2) {
					page.refreshGateway(true);
				}
			}
			case 6 -> { WiFiSetupPage page = (WiFiSetupPage) target;
				page.checkConnection();
				// Clearing timeoutTask after the check makes this a one-shot step.
				page.timeoutTask = null;
			}
			case 7 -> { GatewayPairPage scanner = (GatewayPairPage) target;
				Casa casa = (Casa) scanner.getActivity();
				BluetoothConnector connector = casa.bluetoothConnector;
				// Peripherals are filtered and sorted from a new list. The result replaces the
				// page's gateway list, then the page moves to state 1 and its retry task is
				// cleared.
				List<BtDeviceConnection> gateways = (List<BtDeviceConnection>) new ArrayList<BtDeviceConnection>(connector.m_peripherals).stream()
					.filter(new NodeFilter(12)).sorted(new CommandComparator(5)).collect(Collectors.toList());
				scanner.gateways.clear();
				scanner.gateways.addAll(gateways);
				scanner.setState(1);
				scanner.retryTask = null;
			}
			case 8 -> { FirmwareUpgradePage upgrade = (FirmwareUpgradePage) target;
				((Casa) upgrade.getActivity()).runOnUiThread(upgrade);
			}
			case 9 -> { ConnectionController controller = (ConnectionController) target;
				// Same guard as the calibration page: no task, or a post already pending, means no
				// new post.
				if (controller.task == null || controller.posted) return;
				controller.posted = true;
				controller.getActivity().runOnUiThread(controller);
			}
			case 10 -> { // DeviceAssignFragment
				DeviceAssignFragment assignFragment = (DeviceAssignFragment) target;
				((Casa) assignFragment.getActivity()).runOnUiThread(assignFragment);
			}
			case 11 -> { FirmwareUpgradePage2 upgrade = (FirmwareUpgradePage2) target;
				((Casa) upgrade.getActivity()).runOnUiThread(upgrade);
			}
			case 12 -> { NearestDevicePage page = (NearestDevicePage) target;
				if (page.pollTask == null || page.pollActive) return;
				page.pollActive = true;
				((Casa) page.getActivity()).runOnUiThread(page);
			}
			case 13 -> { UI ui = (UI) target;
				if (ui.refreshTask == null || ui.polling) return;
				ui.polling = true;
				ui.casa.runOnUiThread(ui);
			}
			case 14 -> { // IdentifyBlinker
				IdentifyBlinker blinker = (IdentifyBlinker) target;
				if (blinker.blinkTask == null || blinker.blinking) return;
				blinker.blinking = true;
				// Each tick flips dimLevel between 0 and 1 and applies it to the controller's
				// unit, if there is one. The blinking flag stays set only for the length of this
				// flip.
				if (blinker.dimLevel == 0) {
					blinker.dimLevel = 1;
					Unit dimUnit = blinker.controller.getUnit();
					if (dimUnit != null) {
						dimUnit.setLevelValue(blinker.dimLevel);
					}
				} else {
					blinker.dimLevel = 0;
					Unit dimUnit = blinker.controller.getUnit();
					if (dimUnit != null) {
						dimUnit.setLevelValue(blinker.dimLevel);
					}
				}
				blinker.blinking = false;
			}
			case 15 -> ((LampPage) target).readParameters(); // LampPage
			case 16 -> { // PairingFragment
				UnpairPage pairFragment = (UnpairPage) target;
				// A countdown is posted only while the fragment is added.
				if (pairFragment.isAdded()) {
					((Casa) pairFragment.getActivity()).runOnUiThread(new CountdownRunnable(pairFragment, 2));
				}
			}
			case 17 -> { UpdatePage upgrade = (UpdatePage) target;
				((Casa) upgrade.getActivity()).runOnUiThread(upgrade);
			}
			case 18 -> { HueConnector connector = (HueConnector) target;
				// Returns while an earlier pass is still fetching, or once pollTimer is gone.
				if (connector.started || connector.pollTimer == null) return;
				for (Network2 network : connector.domain.getNetworks()) {
					String mac = network.hueMac;
					// Skips a network that is not loaded, has no Hue MAC, or already has a Hue
					// controller. Otherwise the first unbound bridge with an equal MAC is bound to
					// it.
					if (!network.isLoaded() || mac == null || mac.isEmpty() || network.controller.hueController != null) continue;
					for (HueGateway gateway : connector.copyBridges()) {
						if (gateway.network == null && gateway.mac.equals(mac)) {
							gateway.setNetwork(network);
							break;
						}
					}
				}
				// started brackets the fetch loop, so a tick that overlaps it returns early.
				connector.started = true;
				for (HueGateway gateway : connector.copyBridges()) {
					gateway.fetchState();
				}
				connector.started = false;
			}
			case 19 -> { // CloudStream
				CloudStream stream = (CloudStream) target;
				if (stream.timerTask == null) return;
				// With no wires, an open socket is closed under the stream lock once more than
				// 4000 ms have passed since startTime.
				if (stream.wires.isEmpty()) {
					synchronized (stream) {
						if (stream.socket != null && System.currentTimeMillis() - stream.startTime > 4000) {
							DeviceLog.info(stream + " checkWires closing no wires");
							stream.closeSocket();
						}
					}
				} else {
					stream.connect();
					// retryCount grows only on ticks where the stream is open. Every 15th such
					// tick sends a ping, and only if at least 59900 ms have passed since the last
					// one.
					if (stream.isOpen() && ++stream.retryCount % 15 == 0) {
						if (System.currentTimeMillis() - stream.pingTime >= 59900) {
							DeviceLog.debug(stream + " PING");
							PayloadHolder packet = new PayloadHolder(21);
							packet.setMethod("ping");
							stream.sendTelegram(packet);
							stream.pingTime = System.currentTimeMillis();
						}
					}
				}
				return;
			}
			default -> {
				Domain domain = (Domain) target;
				if (domain.timerTask == null) return;
				if (domain.closing) return;
				for (Network2 network : domain.getNetworks()) {
					network.controller.onUpdate();
					// A loading network that is not syncing is synchronized. Otherwise an export
					// runs once exportDueTime passes, and 0 disables it.
					if (network.status == NetworkStatus.NetworkStatusLoading && !network.isSyncing()) {
						network.synchronize(null);
					} else if (network.exportDueTime > 0 && System.currentTimeMillis() >= network.exportDueTime) {
						network.onExport(null);
					}
					NetworkScheduler scheduler = network.maintenance;
					if (scheduler == null) continue;
					Network2 loggedNetwork = scheduler.host;
					// Until the scheduler reaches state 2, each tick calls scheduleTasks and moves
					// on to the next network.
					if (scheduler.state != 2) {
						Network2.logNetworkMessage(loggedNetwork, UiUtils.localize("INIT of MT"));
						scheduler.scheduleTasks();
						continue;
					}
					long now = System.currentTimeMillis();
					// No task is running. A lastRunTime still in the future means waiting.
					if (scheduler.pendingTasks == null) {
						if (scheduler.lastRunTime > now) continue;
						if (scheduler.activeTask == null) {
							// pick the earliest idle task due within the next day
							long mintime = now + 24 * 60 * 60 * 1000;
							ArrayList<PeriodicTask> taskList;
							// The task list is copied under its lock so the loop reads a stable
							// snapshot.
							synchronized (scheduler.tasks) {
								taskList = new ArrayList<>(scheduler.tasks);
							}
							PeriodicTask firstTask = null;
							for (PeriodicTask task : taskList) {
								if ((task.nextRun > 0) && (task.nextRun < mintime)
									&& task.state == 1) {
									mintime = task.nextRun;
									firstTask = task;
								}
							}
							scheduler.activeTask = firstTask;
							scheduler.lastRunTime = mintime;
							if (firstTask == null) {
								scheduler.lastRunTime = now + 10 * 60 * 1000;
								if (scheduler.tasks.size() > 0) {
									Network2.logNetworkMessage(loggedNetwork, scheduler + " no tasks left for now...");
								}
							} else {
								scheduler.lastRunTime = firstTask.nextRun;
								Network2.logNetworkMessage(loggedNetwork, "MT: Next Task: " + scheduler.activeTask.label + " on " +
									new Date(scheduler.lastRunTime));
							}
							continue;
						}
						// Once the chosen task is due, it becomes pending with a 90000 ms
						// deadline. interval records the start time, and onPrepare runs only on
						// this hand-over.
						scheduler.pendingTasks = scheduler.activeTask;
						scheduler.activeTask = null;
						scheduler.interval = now;
						scheduler.timeout = now + 90000;
						Network2.logNetworkMessage(loggedNetwork, UiUtils.localize("START of MT" //
						));
						DeviceLog.info(scheduler + "" + String.format(Locale.US, "%s on %s",
							scheduler.pendingTasks, loggedNetwork != null ? loggedNetwork.describe() : null));
						scheduler.pendingTasks.onPrepare();
					}
					// onRun is called on every tick while the task is pending. A state of 1
					// afterwards means the task is finished and is cleared.
					scheduler.pendingTasks.onRun();
					if (scheduler.pendingTasks.state == 1) {
						DeviceLog.logWithTime("TASK is Idle -- remove");
						scheduler.pendingTasks = null;
						Network2.logNetworkMessage(loggedNetwork, UiUtils.localize("END of MT"));
					} else if (now > scheduler.timeout) {
						// Past the deadline, a task more than 120000 ms over it with no failures
						// counts as stalled. A DaliFullScanTask gets a 60000 ms extension, its
						// scanner is aborted and detached, and it finishes with false. Other tasks
						// are stopped and cleared.
						if (now > (scheduler.timeout + 120000) && scheduler.pendingTasks.failures == 0) {
							Network2.logNetworkMessage(loggedNetwork, scheduler + "task stalled " + scheduler.pendingTasks);
							PeriodicTask task = scheduler.pendingTasks;
							if (task instanceof DaliFullScanTask) {
								scheduler.timeout = now + 60000;
								DaliFullScanTask scanTask = (DaliFullScanTask) task;
								String reason = "Task step stalled: " + ((now - scheduler.timeout) / 1000);
								Network2.logNetworkMessage(scanTask.network, "DALIDetailsUpdateTask.abortActivity: " + reason);
								DaliScanner scanner = scanTask.session;
								if (scanner != null) {
									scanner.abort();
									scanTask.session.listener = null;
									scanTask.session = null;
								}
								scanTask.readerFinished(false);
							} else {
								task.stop();
								scheduler.pendingTasks = null;
							}
						} else if (now < (scheduler.timeout + 4000)) {
							scheduler.pendingTasks.failures = 0;
						} else if (scheduler.pendingTasks.failures != 0) {
							DeviceLog.info(scheduler + String.format(Locale.US,
								"task signals it is still active after %.1f sec",
								(float) (now - scheduler.interval) / 1000));
							scheduler.timeout = now + 60000;
						}
					}
				}
				return;
			}
		}
	}
}
