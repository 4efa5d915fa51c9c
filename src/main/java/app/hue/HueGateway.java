/*
 * Polls a Hue bridge for light state and sends user value changes back to it as throttled
 * per-device commands. onResume and onUpdate start polling through fetchState, which the running
 * and fetching flags guard so that only one request is in flight at a time. setNetwork and unpair
 * bind the gateway to a network and release it, using controller slot 1 of that network. Fetch
 * failures build up in failCount, which decides isOnline and can end in onDetach. onValueChanged
 * turns a unit's packed value into a pending HueState through getNextState and schedules a delayed
 * send.
 */
package app.hue;



import model.Network2;
import app.model.Scene;
import android.graphics.PointF;

import app.cloud.network.CloudRequest;
import app.core.CacheHelper;
import app.device.Device;
import app.device.DeviceController;
import app.device.PendingChange;
import app.log.DeviceLog;
import app.model.Bits128;
import app.model.Cell;
import app.model.Fixture;
import app.model.FixtureColorSource;
import app.model.FixtureControl;
import app.model.Parameter;
import app.model.RegularScene;
import app.model.RgbControl2;
import app.model.SceneMember;
import app.model.SensorControl;
import app.model.TemperatureControl;
import app.model.ThrottledUpdater;
import app.model.Unit;
import app.notification.style.DelayedAction;

import veldenia.ambi.gateway.hue.HueConnector;
import veldenia.ambi.pages.MultiHolder;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HueGateway extends DeviceController {

	/**
	 * Starts as GatewayResolving; setNetwork and unpair set it to Paired or Unpaired.
	 */
	public GatewayState state;
	/**
	 * Set by unpair to mark that the pairing changed.
	 */
	public boolean dirty;

	public final HueConnector connector;
	public final String mac;
	public final String baseUrl;
	/**
	 * Holds HueDevice entries, as the casts in buildDiagnostics and reset show.
	 */
	public final ArrayList lights;

	public int failCount;
	public String query; // appended to the state request path
	/**
	 * True while a state request is outstanding; fetchState refuses to start another until
	 * onResume or onDetach clears it.
	 */
	public boolean fetching;

	public boolean running;

	public String lastError;

	/**
	 * The network is left null here and bound later through setNetwork; the gateway does not poll
	 * until onResume sets running.
	 */
	public HueGateway(HueConnector connector, String mac, String baseUrl) {
		super(null);
		this.connector = connector;
		this.mac = mac;
		this.baseUrl = baseUrl;
		this.state = GatewayState.GatewayResolving;
		lights = new ArrayList<>();
		query = "";
		running = false;
	}

	@Override
	public String toString() {
		// The hash code tells gateway instances apart in log lines, and the trailing ": " lets
		// callers append a message.
		return "HueGateway(" + hashCode() + "): ";
	}

	/**
	 * Reports status as the enum ordinal; a JSONException is logged, and the object built so far
	 * is still returned.
	 */
	public JSONObject buildDiagnostics() {
		JSONObject diagnostics = new JSONObject();
		try {
			diagnostics.put("status", state.ordinal());
			diagnostics.put("failCount", failCount);
			if (lastError != null) {
				diagnostics.put("lastError", lastError);
			}
			// True only when a non-empty query is appended to the state path.
			diagnostics.put("supportsDirectLights",
					query != null && !query.isEmpty());

			if (network != null) {
				diagnostics.put("network", network.uuid);
			}
			if (mac != null) {
				diagnostics.put("mac", mac);
			}
			if (baseUrl != null) {
				diagnostics.put("baseURL", baseUrl);
			}

			JSONArray array = new JSONArray();
			for (Object object : lights) {
				array.put(((HueDevice) object).toDiagnosticsJson());
			}
			diagnostics.put("lights", array);
		} catch (JSONException e) {
			DeviceLog.error(this + " buildDiagnostics " + e, e);
		}
		return diagnostics;
	}

	/**
	 * The comparison reads failCount before it is incremented, so onDetach runs on the twelfth
	 * failure: the counts 0 through 10 pass, and the call that sees 11 detaches.
	 */
	public synchronized void recordFetchFailure() {
		DeviceLog.info(this + "fetchFailed " + failCount);
		if (failCount++ > 10) {
			onDetach();
		}
	}

	/**
	 * Returns silently unless the gateway is running, idle and bound to a network that has a Hue
	 * username.
	 */
	public void fetchState() {
		if (!running) {
			return;
		}
		if (fetching) {
			return;
		}
		if (network == null) {
			return;
		}
		if (network.hueUsername == null) {
			return;
		}
		try {
			// The parts are joined with no separator added, so baseUrl must end with a slash.
			final String uri = baseUrl + "api/" + network.hueUsername + query;
			final CloudRequest request = new CloudRequest(new URL(uri), null);
			request.offline = true;
			request.method = "GET";
			request.setEmptyBody();
			request.responseHandler = new MultiHolder(21, this, request, false);
			request.errorCallback = new CacheHelper(23, this);
			// The flag is set before start so that a fetchState call made during the request
			// returns early.
			fetching = true;
			request.start();
		} catch (Exception e) {
			DeviceLog.error(this + "fetchState " + e, e);
			recordFetchFailure();
		}
	}

	/**
	 * Releases slot 1 on the old network before claiming it on the new one, so at most one of
	 * these networks points at this gateway; the state is recomputed even when the network is
	 * unchanged.
	 */
	public void setNetwork(Network2 value) {
		if (network != value) {
			if (network != null) {
				network.controller.setController(1, null);
			}
			network = value;
			if (network != null) {
				network.controller.setController(1, this);
			}
		}
		state = network != null ? GatewayState.GatewayPaired
				: GatewayState.GatewayUnpaired;
		if (network == null) {
			lights.clear();
		}
	}

	@Override
	public final void setPosition(float x, float y, float z, Unit unit) {
	}

	// A gateway has no timers, inputs, unit parameters, sensors or automation to address, so
	// these requests have nothing to send, like setPosition.
	@Override
	public final void onClear() {
	}

	@Override
	public final void onTrigger(Unit unit, int trigger, boolean on) {
	}

	@Override
	public final void onMessage(Parameter param, Unit unit) {
	}

	@Override
	public final void onCommand(SensorControl command, Unit unit) {
	}

	@Override
	public final void onSelect(Cell cell) {
	}

	// clears the pairing credentials and detaches from the network
	public void unpair() {
		onDetach();
		List<Unit> list = getUnits();
		for (Unit unit : list) {
			unit.delete();
		}
		if (network != null) {
			// notifyChanged runs only for a field that actually changed.
			if (!Objects.isNull(network.hueMac)) {
				network.hueMac = null;
				network.notifyChanged();
			}
			if (!Objects.isNull(network.hueUsername)) {
				network.hueUsername = null;
				network.notifyChanged();
			}
			network.controller.setController(1, null);
			network = null;
		}
		this.state = GatewayState.GatewayUnpaired;
		dirty = true;
	}

	/**
	 * Clears a stale fetching flag so that the first poll after resuming is not blocked.
	 */
	@Override
	public synchronized void onResume() {
		if (!running) {
			fetching = false;
			running = true;
			fetchState();
		}
	}

	@Override
	public void onPause() {
		// Pausing stops polling; the pairing is kept so onResume can poll again.
		synchronized (this) {
			running = false;
		}
	}

	@Override
	public synchronized void onDetach() {
		if (running) {
			running = false;
			fetching = false;
			List<Unit> list = getUnits();
			for (Unit unit : list) {
				unit.setDevice(null);
			}
			lights.clear();
		}
	}

	@Override
	public void onUpdate() {
		if (network == null) {
			ArrayList<Network2> list = connector.domain.findNetworksByDevice(mac);
			for (Network2 network : list) {
				if (network.controller.hueController == this) {
					setNetwork(network);
					DeviceLog
							.info(this + " reset network should not happen!");
					break;
				}
			}
		}
		if (network != null && network.connected) {
			onResume();
		}
	}

	@Override
	public final void onBatch(ArrayList list) {
		if (!list.isEmpty()) {
			for (Object o : list) {
				PendingChange pending = (PendingChange) o;
				onValueChanged(pending.unit, pending.values, pending.effect);
			}
		}
	}

	@Override
	public boolean isOnline() {
		return failCount < 10;
	}

	@Override
	public final void reset() {
		onDetach();
		ArrayList<HueDevice> copy = new ArrayList<>(lights);
		for (HueDevice device : copy) {
			Unit unit = device.unit;
			if (unit != null) {
				unit.setDevice(null);
			}
		}
		setNetwork(null);
	}

	@Override
	public final List getUnits() {
		List<Unit> list = new ArrayList<>();
		if (network != null) {
			List<Unit> units = network.getUnits();
			for (Unit unit : units) {
				if (unit.hueId > 0) {
					list.add(unit);
				}
			}
		}
		return list;
	}

	@Override
	public void setEffectLevel(float level, Scene effect) {
		if (effect instanceof RegularScene) {
			List<SceneMember> list = effect.getSceneList();
			for (SceneMember member : list) {
				Unit unit = member.unit;
				if (unit.hueId > 0) {
					if (level == 0f) {
						unit.setState(
								unit.mode.scaleLevels(member.value, 0f), null);
					} else {
						unit.setState(unit.mode.scaleLevels(member.value, level),
								effect);
					}
				}
			}
		}
	}

	@Override
	public void onValueChanged(Unit unit, Bits128 value, Scene scene) {
		if (unit != null && unit.hueId > 0) {
			Device d = unit.getDevice();
			if (d instanceof HueDevice) {
				HueDevice device = (HueDevice) d;
				if (value != null) {
					// Only the first change in a burst schedules a send; later changes just
					// replace pendingState, so one delayed send carries the newest state.
					boolean requiresUpdate = device.pendingState == null;
					HueState next = getNextState(device, value);
					device.pendingState = next;
					if (requiresUpdate) {
						// send no sooner than 400 ms after the last command
						long elapsed = System.currentTimeMillis()
								- device.lastCommandTime;
						// Example: a command sent 150 ms ago gives a delay of 250 ms; after 400 ms
						// or more the delay is 0.
						long delay = (elapsed < 400L) ? 400L - elapsed : 0;
						ThrottledUpdater.handler
								.postDelayed(new DelayedAction(22, device), delay);
					}
				}
			}
		}
	}

	/**
	 * Copies the device's current state, then overwrites only the fields for which the fixture has
	 * a control, so the other fields keep their last known values.
	 */
	private HueState getNextState(HueDevice device, Bits128 newValue) {
		HueState previous = device.state;
		HueState state = new HueState();
		state.valid = previous.valid;
		state.on = previous.on;
		state.brightness = previous.brightness;
		state.colorMode = previous.colorMode;
		state.x = previous.x;
		state.y = previous.y;
		state.hue = previous.hue;
		state.saturation = previous.saturation;
		state.colorTemp = previous.colorTemp;
		Fixture fixture = device.fixture;
		if (fixture != null) {
			FixtureControl control = fixture.levelControl;
			if (control != null) {
				float level = control.toFraction(control.readValue(newValue));
				// The bridge takes bri 1 to 254: level 0.5 gives 127; the light counts as on only above 0.
				state.brightness = Math.round(254.0f * level);
				state.on = state.brightness > 0;
			}
			TemperatureControl temperatureControl = fixture.colorTemperatureControl;
			if (temperatureControl != null) {
				int value = temperatureControl
						.toValue((int) temperatureControl.readValue(newValue));
				if (value > 0) {
					// Converts the control value to mireds: 2700 gives 370, and a non-positive
					// value falls back to 333.
					state.colorTemp = Math.round(1000000.0f / value);
				} else {
					state.colorTemp = 333;
				}
			}
			RgbControl2 rgbControl = fixture.colorSourceControl;
			if (rgbControl != null) {
				int u32 = (int) rgbControl.readValue(newValue);
				PointF xy = rgbControl.unpackXY(u32);
				state.x = xy.x;
				state.y = xy.y;
			}
			control = fixture.brightnessControl;
			if (control != null) {
				int index = (int) control.readValue(newValue);
				// An index outside FixtureColorSource.ALL leaves colorMode null.
				state.colorMode = index >= 0 && index < FixtureColorSource.ALL.length
						? FixtureColorSource.ALL[index]
						: null;
			}
		}
		return state;
	}
}
