/*
 * Describes what one switch button does: an action kind kept in a ButtonSlot, the object it acts
 * on, and the numeric target id written to the device. setTarget works out that id from the
 * target's type and calls unit.attach() when the action or id changes. toJson encodes the action
 * as its ordinal, or as slot index plus 64 for firmware element actions. buildControl turns the
 * same state into a ListenedControl, and toString gives its display label.
 */
package app.model;

import veldenia.ambi.R;

import model.Network2;

import app.ui.ButtonSlot;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.log.DeviceLog;
import org.json.JSONException;
import org.json.JSONObject;

public final class ButtonConfig {

	// ===========================================================================================
	//                                                    Fields
	// ===========================================================================================

	public final Casa context;
	public final SwitchConfig unit;
	/**
	 * The Scene, Unit, Cell or other object the action points at, or null when there is none.
	 */
	public Object actionTarget;
	/**
	 * Numeric id that is exported; setTarget and toJson keep it in step with actionTarget.
	 */
	public int target;
	public ButtonSlot action = new ButtonSlot(ButtonAction.ButtonActionNone);
	/**
	 * Exported as "type" and copied into the built control's index.
	 */
	public int actionType;

	// ===========================================================================================
	//                                                    Methods
	// ===========================================================================================

	public ButtonConfig(Casa context, SwitchConfig unit) {
		super();

		this.context = context;
		this.unit = unit;
	}

	public final JSONObject toJson() {
		// For a group, the id is read again from the Cell before export, so it follows the group's
		// current groupId.
		if (actionTarget instanceof Cell) {
			Cell cell = (Cell) actionTarget;
			target = cell.groupId;
		}

		JSONObject obj = new JSONObject();

		try {
			obj.put("type", actionType);
			int action = 0;
			if (this.action != null) {
				ButtonSlot slot = this.action;
				// This local shadows the actionType field; the "type" written above comes from the
				// field.
				ButtonAction actionType = (ButtonAction) slot.value;
				if (actionType == ButtonAction.ButtonActionControlUnitElementFirmware) {
					// For example, firmware element slot index 3 is written as 67; every other
					// action writes its enum ordinal.
					action = slot.getIndex() + 64;
				} else {
					action = actionType.ordinal();
				}
			}
			obj.put("action", action);
			obj.put("target", target);
		} catch (JSONException e) {
			DeviceLog.error("Button: export " + e, e);
		}

		return obj;
	}

	public final void setTarget(Object target, ButtonAction type) {
		ButtonSlot slot = action;
		ButtonAction oldType = (ButtonAction) slot.value;
		int oldTarget = this.target;
		slot.value = type;
		// Any new target resets the slot index to 0.
		slot.index = 0;

		if (target instanceof Scene) {
			actionTarget = target;
			this.target = ((Scene) target).sceneId;
		} else if (target instanceof Unit) {
			actionTarget = target;
			this.target = ((Unit) target).deviceId;
		} else if (target instanceof Cell) {
			actionTarget = target;
			this.target = ((Cell) target).groupId;
		} else if (target instanceof Network2) {
			// A network target stores no object and uses the fixed id 255.
			actionTarget = null;
			this.target = 255;
		} else if (type == ButtonAction.ButtonActionControlResumeAutomation) {
			actionTarget = target;
			this.target = 0;
		} else {
			// Any other target, including null, resets the action to None.
			actionTarget = null;
			slot.value = ButtonAction.ButtonActionNone;
			slot.index = 0;
			this.target = 0;
		}

		// attach runs only when the action kind or numeric id changed; swapping to another target
		// with the same id does not trigger it.
		if (oldType != (ButtonAction) slot.value || oldTarget != this.target) {
			unit.attach();
		}
	}

	public final ListenedControl buildControl() {
		Unit owner = unit.scene;
		ListenedControl control = new ListenedControl(owner);

		control.index = actionType;

		// Cases follow ButtonAction declaration order; ordinals 3 and 7 both build a group
		// control.
		switch (((ButtonAction) action.value).ordinal()) {
			case 1:
				control.setType(ControlActionType.ControlActionTypeControlScene);
				control.setProperty(ActionParameter.ActionParameterScene, actionTarget);
				break;
			case 2:
				control.setType(ControlActionType.ControlActionTypeControlUnit);
				control.setProperty(ActionParameter.ActionParameterUnit, actionTarget);
				break;
			case 3:
			case 7:
				control.setType(ControlActionType.ControlActionTypeControlGroup);
				control.setProperty(ActionParameter.ActionParameterGroup, actionTarget);
				break;
			case 4:
				control.setType(ControlActionType.ControlActionTypeControlNetwork);
				break;
			case 5:
				FixtureControl fc;
				int index = action.getIndex();
				Fixture fix = (actionTarget instanceof Unit) ? ((Unit) actionTarget).mode : null;
				// If the target is not a Unit, has no mode, or has no control at the slot index,
				// no type is set and the control holds only owner and index.
				if (fix != null) {
					fc = fix.findControlByIndex(index);
				} else {
					fc = null;
				}

				if (fc != null) {
					control.setType(ControlActionType.ControlActionTypeControlUnitElement);
					control.setProperty(ActionParameter.ActionParameterUnit, actionTarget);
					control.actionId = fc.bitOffset;
				}
				break;
			case 6:
				control.setType(ControlActionType.ControlActionTypeResumeAutomationNetwork);
				break;
			default:
				break;
		}

		return control;
	}

	// ===========================================================================================
	//                                                 java.lang.Object
	// ===========================================================================================

	@Override
	public String toString() {
		switch (((ButtonAction) action.value).ordinal()) {
			case 1:
			case 2:
			case 3:
			case 7:
				// Only Displayable targets give a name; otherwise the label is empty.
				if (actionTarget instanceof Displayable) {
					return ((Displayable)actionTarget).name();
				} else {
					return "";
				}
			case 4:
				return UiUtils.getString(context, R.string.button_action_to_network_off);
			case 5:
				// When no Unit or fixture control is found, execution falls through to default and
				// returns "".
				if (actionTarget instanceof Unit) {
					CellListItem item;
					Unit unit = (Unit) actionTarget;
					int index = action.getIndex();

					Fixture fix = unit.mode;
					FixtureControl fc = null;
					if (fix != null) {
						fc = fix.findControlByIndex(index);
					}

					if (fc != null) {
						item = new CellListItem(unit, fc);
					} else {
						item = null;
					}

					if (item != null) {
						return item.toString();
					}
				}
			default:
				return "";
		}
	}
}
