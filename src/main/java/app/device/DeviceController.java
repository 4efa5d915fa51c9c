/*
 * Base for the controllers that carry app commands to the units of one network. The broadcast
 * setters default to writing unit state directly for the units a cell selects, lifecycle hooks
 * default to doing nothing, and routing hooks are left abstract. The pending list is the queue
 * that onValueChanged callers fill and drainPending empties.
 */
package app.device;



import model.Network2;
import app.model.Scene;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.model.Bits128;
import app.model.Cell;
import app.model.Fixture;
import app.model.FixtureControl;
import app.model.Parameter;
import app.model.RegularScene;
import app.model.RgbControl;
import app.model.RgbControl2;
import app.model.SceneMember;
import app.model.SensorControl;
import app.model.Unit;

public abstract class DeviceController {

	/**
	 * Queue of PendingChange entries, guarded by synchronizing on the list itself;
	 * CompositeController fills it and drainPending hands it off.
	 */
	public final ArrayList pending;

	public Network2 network;

	public DeviceController(Network2 network) {
		this.network = network;
		pending = new ArrayList();
	}

	public void onStart() {
	}

	public void setLevel(float level, Cell cell) {
		for (Unit unit : (List<Unit>) getSelectedUnits(cell)) {
			unit.setLevelValue(level);
		}
	}

	/**
	 * A null network yields a fresh empty list rather than null.
	 */
	public List getUnits() {
		return network != null ? network.getUnits() : new ArrayList();
	}

	/**
	 * A null cell selects every network unit. Otherwise it returns the cell's units in cell order,
	 * keeping only those the network lists, so units of another network are dropped.
	 */
	public final List getSelectedUnits(Cell cell) {
		if (cell != null) {
			ArrayList units = new ArrayList();
			List network_units = getUnits();
			Iterator danglers = cell.collectUnits().iterator();
			while (danglers.hasNext()) {
				Iterator danglers2 = danglers;
				Unit unit = (Unit) danglers.next();
				if (network_units.contains(unit)) {
					units.add(unit);
				}
				danglers = danglers2;
			}
			return units;
		} else {
			return getUnits();
		}
	}

	public void onValueChanged(Unit unit, Bits128 values, Scene effect) {
	}

	public void onBatch(ArrayList changed) {
	}

	public abstract void onClear();

	public abstract void onTrigger(Unit unit, int trigger, boolean on);

	public void onAttach(Unit unit) {
	}

	public void onResume() {
	}

	public abstract void onPause();

	public void onDetach() {
	}

	public abstract void onMessage(Parameter param, Unit unit);

	public abstract void onCommand(SensorControl command, Unit unit);

	public void onUpdate() {
	}

	public ArrayList collectUnits() {
		return new ArrayList();
	}

	/**
	 * Defaults to true, so a controller that never overrides this keeps CompositeController
	 * online.
	 */
	public boolean isOnline() {
		return true;
	}

	public void reset() {
	}

	public void turnOn(Cell cell) {
		for (Unit unit : (List<Unit>) getSelectedUnits(cell)) {
			unit.turnOn();
		}
	}

	/**
	 * Resends the unit's last on state with no scene.
	 */
	public void reapply(Unit unit) {
		onValueChanged(unit, unit.lastOnState, null);
	}

	public abstract void onSelect(Cell cell);

	public void setFixtureMode(int mode, Cell cell) {
		for (Unit unit : (List<Unit>) getSelectedUnits(cell)) {
			unit.setState(unit.mode.applyColor(mode, unit, unit.getState()), null);
		}
	}

	/**
	 * Each unit's state is copied before the hue and saturation are packed in, and
	 * brightnessControl, when present, is set to 2 in that copy.
	 */
	public void setColor(float hue, float saturation, Cell cell) {
		for (Unit unit : (List<Unit>) getSelectedUnits(cell)) {
			Fixture fixture = unit.mode;
			Bits128 state128 = unit.getState();
			if (state128 != null) {
				state128 = state128.copy();
				RgbControl2 color_left = fixture.colorSourceControl;
				if (color_left != null) {
					color_left.writeValue(color_left.packXY(hue, saturation), state128);
					FixtureControl color_right = fixture.brightnessControl;
					if (color_right != null) {
						color_right.writeValue(2, state128);
					}
				}
			}
			unit.setState(state128, null);
		}
	}

	public void setHue(float level, Cell cell) {
		for (Unit unit : (List<Unit>) getSelectedUnits(cell)) {
			unit.setFade(level);
		}
	}

	public void setSaturation(float level, Cell cell) {
		for (Unit unit : (List<Unit>) getSelectedUnits(cell)) {
			unit.setVolume(level);
		}
	}

	public void setWhiteColorBalance(float level, Cell cell) {
		for (Unit unit : (List<Unit>) getSelectedUnits(cell)) {
			unit.setAlpha(level);
		}
	}

	public void setDimming(float level, Cell cell) {
		for (Unit unit : (List<Unit>) getSelectedUnits(cell)) {
			unit.setLevelValue(level);
		}
	}

	/**
	 * Only RegularScene is handled. Each member's stored value is scaled by level; a level of 0
	 * sets state without a scene, while any other level passes the scene along.
	 */
	public void setEffectLevel(float level, Scene scene) {
		if (scene instanceof RegularScene) {
			Iterator scene_units = scene.getSceneList().iterator();
			while (scene_units.hasNext()) {
				SceneMember member = (SceneMember) scene_units.next();
				Unit unit = member.unit;
				if (level == 0.0f)
					unit.setState(unit.mode.scaleLevels(member.value, 0.0f), null);
				else
					unit.setState(unit.mode.scaleLevels(member.value, level), scene);
			}
		}
	}

	public abstract void setPosition(float x, float y, float z, Unit units);

	public void setScene(int grade, Cell cell) {
		for (Unit unit : (List<Unit>) getSelectedUnits(cell)) {
			unit.setBrightness(grade);
		}
	}

	public void onRaw(Parameter param, byte[] data, Unit unit) {
	}

	/**
	 * Copies and clears under the same lock CompositeController.onValueChanged takes, so each
	 * change ends up in exactly one drained batch.
	 */
	public ArrayList drainPending() {
		synchronized (pending) {
			ArrayList changed = new ArrayList(pending);
			pending.clear();
			return changed;
		}
	}
}
