package app.model;

import veldenia.ambi.R;

import java.util.Locale;

/**
 * What a switch, sensor input or push button does. Position is meaningful: ControlAction,
 * SmartSwitchControl and the control pages branch on ordinal(), and code (the value stored in
 * JSON and sent to the unit) is the ordinal. The first 22 are action types; the presets after
 * them are the functions a preset action runs (ControlAction.presetAction).
 */
public enum ControlActionType {
    ControlActionTypeControlUnit(R.string.control_action_control_unit_title, R.string.control_action_control_unit_description),
    ControlActionTypeCycleModes(R.string.control_action_cycle_modes_title, R.string.control_action_cycle_modes_description),
    ControlActionTypeControlScene(R.string.control_action_control_scene_title, R.string.control_action_control_scene_description),
    ControlActionTypeCycleScenes(R.string.control_action_cycle_scenes_title, R.string.control_action_cycle_scenes_description),
    ControlActionTypeActiveStandby(R.string.control_action_active_standby_title, R.string.control_action_active_standby_description),
    ControlActionTypeNone(R.string.control_action_none_title, R.string.control_action_none_description),
    ControlActionTypeControlUnitElement(R.string.control_action_control_unit_element_title, R.string.control_action_control_unit_element_description),
    ControlActionTypeControlGroup(R.string.control_action_control_group_title, R.string.control_action_control_group_description),
    ControlActionTypeControlNetwork(R.string.control_action_control_network_title, R.string.control_action_control_network_description),
    ControlActionTypeDimAndSave(R.string.control_action_dim_and_save_title, R.string.control_action_dim_and_save_description),
    ControlActionTypeControlScenes(R.string.control_action_control_scenes_title, R.string.control_action_control_scenes_description),
    ControlActionTypePresence(R.string.control_action_presence_title, R.string.control_action_presence_description),
    ControlActionTypePresenceAndAbsence(R.string.control_action_presence_and_absence_title, R.string.control_action_presence_and_absence_description),
    ControlActionTypeAbsence(R.string.control_action_absence_title, R.string.control_action_absence_description),
    ControlActionTypeControlUnitTemperature(R.string.control_action_control_unit_temperature_title, R.string.control_action_control_unit_temperature_description),
    ControlActionTypeResumeAutomationGroup(R.string.control_action_resume_automation_group_title, R.string.control_action_resume_automation_group_description),
    ControlActionTypeControlNetworkColorTemperature(R.string.control_action_control_network_color_temperature_title, R.string.control_action_control_network_color_temperature_description),
    ControlActionTypeResumeAutomationNetwork(R.string.control_action_resume_automation_network_title, R.string.control_action_resume_automation_network_description),
    ControlActionTypeControlGroupColorTemperature(R.string.control_action_control_group_color_temperature_title, R.string.control_action_control_group_color_temperature_description),
    ControlActionTypeEmergency(R.string.control_action_emergency_title, R.string.control_action_emergency_description),
    ControlActionTypePresetAction(R.string.control_action_preset_action_title, R.string.control_action_preset_action_description),
    ControlActionTypePrioritySwitch(R.string.control_action_priority_switch_title, R.string.control_action_priority_switch_description),
    ControlActionTypePresetOn(R.string.control_action_preset_on_title, R.string.control_action_preset_on_description),
    ControlActionTypePresetOff(R.string.control_action_preset_off_title, R.string.control_action_preset_off_description),
    ControlActionTypePresetStepUp(R.string.control_action_preset_step_up_title, R.string.control_action_preset_step_up_description),
    ControlActionTypePresetStepDown(R.string.control_action_preset_step_down_title, R.string.control_action_preset_step_down_description),
    ControlActionTypePresetStepCctWarmer(R.string.control_action_preset_step_cct_warmer_title, R.string.control_action_preset_step_cct_warmer_description),
    ControlActionTypePresetStepCctCooler(R.string.control_action_preset_step_cct_cooler_title, R.string.control_action_preset_step_cct_cooler_description),
    ControlActionTypePresetToggle(R.string.control_action_preset_toggle_title, R.string.control_action_preset_toggle_description),
    ControlActionTypePresetNextPreset(R.string.control_action_preset_next_preset_title, R.string.control_action_preset_next_preset_description);

    public static final ControlActionType[] VALUES = values();
    /** Ordinal of the first preset. */
    public static final int FIRST_PRESET = 22;

    /** stored and sent value */
    public final int code;
    /** the value a preset option carries (and the number in its label key) */
    public final int typeValue;
    /** sorting and filtering key of the control list */
    public final int typeId;
    /** description per list type (0 to 4) */
    public final int[] descriptions;
    /** icon per list type (0 to 2) */
    public final int[] iconIds;
    public final int titleId;

    ControlActionType(int titleId, int descriptionId) {
        this.code = ordinal();
        this.typeValue = this.code;
        this.typeId = this.code;
        this.titleId = titleId;
        this.descriptions = new int[] {descriptionId, descriptionId, descriptionId, descriptionId, descriptionId};
        int icon = ordinal() >= FIRST_PRESET ? R.drawable.ic_control_action_preset : R.drawable.ic_control_action;
        this.iconIds = new int[] {icon, icon, icon};
    }

    /** The title shown in the control list of the given type. */
    public final int titleForList(int listType) {
        return this.titleId;
    }

    /** The name of the action as shown for the given list type. */
    public final int stringFor(int listType) {
        return titleForList(listType);
    }

    /** An unknown code gives ControlActionTypeNone. */
    public static ControlActionType fromCode(int code) {
        for (ControlActionType type : VALUES) {
            if (type.code == code) {
                return type;
            }
        }
        return ControlActionTypeNone;
    }

    /** An ordinal out of range gives ControlActionTypeNone. */
    public static ControlActionType fromOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : ControlActionTypeNone;
    }

    /**
     * The preset named in a config value, with or without its "preset " prefix: the preset's
     * name ("on", "step up", "step-cct-warmer"...) or its code. Anything else gives
     * ControlActionTypeNone.
     */
    public static ControlActionType fromPreset(String value) {
        if (value == null) {
            return ControlActionTypeNone;
        }
        String name = value.trim().toLowerCase(Locale.ROOT);
        if (name.startsWith("preset ")) {
            name = name.substring(7).trim();
        }
        name = name.replace("-", "").replace("_", "").replace(" ", "");
        for (int i = FIRST_PRESET; i < VALUES.length; i++) {
            ControlActionType type = VALUES[i];
            String presetName = type.name().substring("ControlActionTypePreset".length()).toLowerCase(Locale.ROOT);
            if (presetName.equals(name) || String.valueOf(type.code).equals(name)) {
                return type;
            }
        }
        return ControlActionTypeNone;
    }
}
