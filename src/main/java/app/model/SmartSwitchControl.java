/*
 * A ControlAction for a smart switch. It registers itself on its unit, exports its type as a
 * SmartSwitchType ordinal and converts between the two type enums. buildActions turns the action
 * type and scene list into a TriggerList of condition-to-actions rules. Condition 1 sets a mode in
 * every branch except the ones that produce no rules. Scene data read as JSON is kept in
 * pendingScenes until resolveReferences applies it.
 */
package app.model;


import app.log.DeviceLog;
import java.util.ArrayList;

import net.torranor.TriggerCondition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SmartSwitchControl extends ControlAction {
    /**
     * resolveReferences uses only the "scenes" array of the last element and then sets this to
     * null.
     */
    public JSONArray pendingScenes;

    @Override // app.model.ControlAction
    public final void allocateId(Unit unit) {
        super.allocateId(unit);
        this.owner = unit;
        // A null unit is stored as the owner but not registered.
        if (unit != null) {
            unit.setSmartSwitchConfig(this);
        }
    }

    @Override // app.model.ControlAction
    public final ControlAction copy() {
        ControlAction smartSwitchControl = new SmartSwitchControl(this.owner);
        smartSwitchControl.copyFrom(this);
        return smartSwitchControl;
    }

    public SmartSwitchControl(Unit unit) {
        super(unit);
    }

    public SmartSwitchControl(Unit unit, ControlActionType controlActionType) {
        super(unit, controlActionType);
    }

    @Override // app.model.ControlAction
    public final JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // Exports the SmartSwitchType ordinal, not the ControlActionType one.
            json.put("type", toSmartSwitchType(this.type).ordinal());
        } catch (JSONException e) {
            DeviceLog.error(this + " export: " + e, e);
        }
        return json;
    }

    public final TriggerList buildActions() {
        int i;
        TriggerList triggerList = new TriggerList();
        // The mode passed to Action.withMode is 5 unless the owner's startup mode is the default,
        // in which case it is 0.
        if (this.owner.startupMode != UnitStartupMode.UnitStartupModeDefault) {
            i = 5;
        } else {
            i = 0;
        }
        // Branches on the ControlActionType ordinal; only 1, 3, 4, 5, 9 and 10 produce rules, and
        // any other ordinal returns an empty list.
        int ordinal = this.type.ordinal();
        if (ordinal != 1) {
            ArrayList arrayList = this.scenes;
            if (ordinal != 3) {
                if (ordinal != 4) {
                    if (ordinal != 5) {
                        // Ordinal 9: condition 1 sets the mode and condition 2 runs Action(5).
                        if (ordinal == 9) {
                            triggerList.add(Trigger.createSingle(new TriggerCondition(1), Action.withMode(i)));
                            triggerList.add(Trigger.createSingle(new TriggerCondition(2), new Action(5)));
                        } else if (ordinal == 10) {
                            ArrayList<Action> arrayList2 = new ArrayList<>();
                            arrayList2.add(Action.withMode(i));
                            arrayList2.add(Action.ofScenes(7, arrayList));
                            triggerList.add(Trigger.create(new TriggerCondition(1), arrayList2));
                            triggerList.add(Trigger.createSingle(new TriggerCondition(2), Action.ofScenes(7, arrayList)));
                            triggerList.add(Trigger.createSingle(new TriggerCondition(3), Action.ofScenes(8, arrayList)));
                        }
                    } else {
                        // Ordinal 5: only condition 1, which sets the mode.
                        triggerList.add(Trigger.createSingle(new TriggerCondition(1), Action.withMode(i)));
                    }
                } else if (arrayList.size() >= 2) {
                    // Ordinal 4 with two or more scenes uses only the first two, and any extra
                    // scenes are ignored. Condition 1 sets the mode, applies code 8 to the second
                    // scene and code 7 to the first. Condition 2 applies code 7 to the first, and
                    // condition 3 applies code 18 to both.
                    Scene scene = (Scene) arrayList.get(0);
                    Scene scene2 = (Scene) arrayList.get(1);
                    ArrayList arrayList3 = new ArrayList();
                    arrayList3.add(scene);
                    arrayList3.add(scene2);
                    ArrayList<Action> arrayList4 = new ArrayList<>();
                    arrayList4.add(Action.withMode(i));
                    arrayList4.add(Action.ofScene(8, scene2));
                    arrayList4.add(Action.ofScene(7, scene));
                    triggerList.add(Trigger.create(new TriggerCondition(1), arrayList4));
                    ArrayList<Action> arrayList5 = new ArrayList<>();
                    arrayList5.add(Action.ofScene(7, scene));
                    triggerList.add(Trigger.create(new TriggerCondition(2), arrayList5));
                    ArrayList<Action> arrayList6 = new ArrayList<>();
                    arrayList6.add(Action.ofScenes(18, arrayList3));
                    triggerList.add(Trigger.create(new TriggerCondition(3), arrayList6));
                } else {
                    // Ordinal 4 with fewer than two scenes gets only the mode rule.
                    ArrayList<Action> arrayList7 = new ArrayList<>();
                    arrayList7.add(Action.withMode(i));
                    triggerList.add(Trigger.create(new TriggerCondition(1), arrayList7));
                }
            } else {
                // Ordinal 3: condition 1 sets the mode and condition 2 applies code 9 to all
                // scenes.
                triggerList.add(Trigger.createSingle(new TriggerCondition(1), Action.withMode(i)));
                triggerList.add(Trigger.createSingle(new TriggerCondition(2), Action.ofScenes(9, arrayList)));
            }
        } else {
            // Ordinal 1: condition 1 sets the mode and condition 2 runs Action(4).
            triggerList.add(Trigger.createSingle(new TriggerCondition(1), Action.withMode(i)));
            triggerList.add(Trigger.createSingle(new TriggerCondition(2), new Action(4)));
        }
        return triggerList;
    }

    @Override // app.model.ControlAction
    public final void resolveReferences() {
        super.resolveReferences();
        JSONArray jSONArray = this.pendingScenes;
        if (jSONArray != null) {
            // An empty array is dropped without touching the scene list.
            if (jSONArray.length() > 0) {
                JSONArray jSONArray2 = this.pendingScenes;
                JSONObject optJSONObject = jSONArray2.optJSONObject(jSONArray2.length() - 1);
                if (optJSONObject != null) {
                    updateSceneList(optJSONObject.optJSONArray("scenes"), this.scenes);
                }
            }
            this.pendingScenes = null;
        }
    }

    /**
     * Ordinals 9 and 10 map to DimAndSave and ControlScenes. Any other ordinal maps to the
     * SmartSwitchType with the same ordinal, and an ordinal past the last one (20) falls back to
     * DimAndSave.
     */
    public static SmartSwitchType toSmartSwitchType(ControlActionType controlActionType) {
        int ordinal = controlActionType.ordinal();
        if (ordinal == 9) {
            return SmartSwitchType.SmartSwitchDimAndSave;
        }
        if (ordinal == 10) {
            return SmartSwitchType.SmartSwitchControlScenes;
        }
        SmartSwitchType smartSwitchType = null;
        if (ordinal >= 0 && ordinal < SmartSwitchType.ALL_TYPES.length) {
            smartSwitchType = SmartSwitchType.ALL_TYPES[ordinal];
        }
        return smartSwitchType == null ? SmartSwitchType.SmartSwitchDimAndSave : smartSwitchType;
    }

    public static ControlActionType toControlActionType(SmartSwitchType smartSwitchType) {
        ControlActionType controlActionType;
        // Null and Undefined map to None. Ordinal 0 maps to DimAndSave and ordinal 2 to
        // ControlScenes, while every other ordinal goes through fromOrdinal with the same number.
        if (smartSwitchType == null || smartSwitchType == SmartSwitchType.SmartSwitchUndefined) {
            return ControlActionType.ControlActionTypeNone;
        }
        int ordinal = smartSwitchType.ordinal();
        if (ordinal == 0) {
            controlActionType = ControlActionType.ControlActionTypeDimAndSave;
        } else if (ordinal != 2) {
            controlActionType = ControlActionType.fromOrdinal(smartSwitchType.ordinal());
        } else {
            controlActionType = ControlActionType.ControlActionTypeControlScenes;
        }
        return controlActionType;
    }
}
