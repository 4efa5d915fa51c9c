package app.model;

import veldenia.ambi.R;

/**
 * What a switch, sensor input or push button does. Position is meaningful: ControlAction,
 * SmartSwitchControl, ControlListPage and ControlActionEditPage branch on ordinal(), and
 * SmartSwitchType ordinals 1, 3, 4, 5 and 17 map to the same ordinals here. code (stored in JSON
 * and sent to the unit) and typeValue (the value a preset option carries and reads back through
 * fromCode) are the ordinal. Ordinals 22 to 39 are the functions a preset action runs
 * (ControlAction.actionName). Each type is labelled by string pushButton_config<typeValue>_title,
 * the key ControlActionEditPage builds for its preset options, and described below it in the type
 * lists by pushButton_config<typeValue>_description (the preset functions by one shared text).
 */
public enum ControlActionType {
    ControlActionTypeControlUnit(R.string.pushButton_config0_title, R.string.pushButton_config0_description),
    ControlActionTypeCycleModes(R.string.pushButton_config1_title, R.string.pushButton_config1_description),
    ControlActionTypeControlScene(R.string.pushButton_config2_title, R.string.pushButton_config2_description),
    ControlActionTypeCycleScenes(R.string.pushButton_config3_title, R.string.pushButton_config3_description),
    ControlActionTypeActiveStandby(R.string.pushButton_config4_title, R.string.pushButton_config4_description),
    ControlActionTypeNone(R.string.pushButton_config5_title, R.string.pushButton_config5_description),
    ControlActionTypeControlUnitElement(R.string.pushButton_config6_title, R.string.pushButton_config6_description),
    ControlActionTypeControlGroup(R.string.pushButton_config7_title, R.string.pushButton_config7_description),
    ControlActionTypeControlNetwork(R.string.pushButton_config8_title, R.string.pushButton_config8_description),
    ControlActionTypeDimAndSave(R.string.pushButton_config9_title, R.string.pushButton_config9_description),
    ControlActionTypeControlScenes(R.string.pushButton_config10_title, R.string.pushButton_config10_description),
    ControlActionTypePresence(R.string.pushButton_config11_title, R.string.pushButton_config11_description),
    ControlActionTypePresenceAndAbsence(R.string.pushButton_config12_title, R.string.pushButton_config12_description),
    ControlActionTypeAbsence(R.string.pushButton_config13_title, R.string.pushButton_config13_description),
    ControlActionTypeControlUnitTemperature(R.string.pushButton_config14_title, R.string.pushButton_config14_description),
    ControlActionTypeControlGroupColorTemperature(R.string.pushButton_config15_title, R.string.pushButton_config15_description),
    ControlActionTypeControlNetworkColorTemperature(R.string.pushButton_config16_title, R.string.pushButton_config16_description),
    ControlActionTypeResumeAutomationNetwork(R.string.pushButton_config17_title, R.string.pushButton_config17_description),
    ControlActionTypeResumeAutomationGroup(R.string.pushButton_config18_title, R.string.pushButton_config18_description),
    ControlActionTypeEmergency(R.string.pushButton_config19_title, R.string.pushButton_config19_description),
    ControlActionTypePresetAction(R.string.pushButton_config20_title, R.string.pushButton_config20_description),
    ControlActionTypePrioritySwitch(R.string.pushButton_config21_title, R.string.pushButton_config21_description),
    ControlActionTypePresetOn(R.string.pushButton_config22_title),
    ControlActionTypePresetOff(R.string.pushButton_config23_title),
    ControlActionTypePresetStepUp(R.string.pushButton_config24_title),
    ControlActionTypePresetStepDown(R.string.pushButton_config25_title),
    ControlActionTypePresetStepCctWarmer(R.string.pushButton_config26_title),
    ControlActionTypePresetStepCctCooler(R.string.pushButton_config27_title),
    ControlActionTypePresetToggle(R.string.pushButton_config28_title),
    ControlActionTypePresetNextPreset(R.string.pushButton_config29_title),
    ControlActionType30(R.string.pushButton_config30_title),
    ControlActionType31(R.string.pushButton_config31_title),
    ControlActionType32(R.string.pushButton_config32_title),
    ControlActionType33(R.string.pushButton_config33_title),
    ControlActionType34(R.string.pushButton_config34_title),
    ControlActionTypeNextFunction(R.string.pushButton_config35_title),
    ControlActionTypeControlDimming(R.string.pushButton_config36_title),
    ControlActionTypeControlColorTemperature(R.string.pushButton_config37_title),
    ControlActionTypeControlColor(R.string.pushButton_config38_title),
    ControlActionTypeControlCustomFunctions(R.string.pushButton_config39_title);

    private static final ControlActionType[] VALUES = values();
    private static final String PRESET_PREFIX = "ControlActionTypePreset";

    /** stored and sent value */
    public final int code;
    /** the value a preset option carries (and the number in its label key) */
    public final int typeValue;
    /** ControlListPage shows only types below 19 to units of the regular firmware grade */
    public final int typeId;
    /** description per list type (0 to 4) */
    public final int[] descriptions;
    /** icon per list type (0 to 2) */
    public final int[] iconIds;
    /**
     * The settings ControlActionEditPage shows a row for, in order: the ControlAction properties
     * this type keeps (see ControlAction.setType, getDescription and supportsDimLevel).
     */
    public final ActionParameter[] parameters;
    private final int titleId;

    ControlActionType(int titleId) {
        this(titleId, R.string.pushButton_configPreset_description);
    }

    ControlActionType(int titleId, int descriptionId) {
        this.code = ordinal();
        this.typeValue = this.code;
        this.typeId = this.code;
        this.titleId = titleId;
        this.descriptions = new int[] {descriptionId, descriptionId, descriptionId, descriptionId, descriptionId};
        this.iconIds = new int[] {R.drawable.ic_control_action, R.drawable.ic_control_action, R.drawable.ic_control_action};
        this.parameters = parametersOf(ordinal());
    }

    private static ActionParameter[] parametersOf(int ordinal) {
        switch (ordinal) {
            case 0:  // control unit
            case 14: // unit colour temperature
                return new ActionParameter[] {ActionParameter.ActionParameterUnit, ActionParameter.ActionParameterMinDimLevel};
            case 1:  // cycle modes
                return new ActionParameter[] {ActionParameter.ActionParameterIncludeOffUnits, ActionParameter.ActionParameterMinDimLevel};
            case 2:  // control scene
                return new ActionParameter[] {ActionParameter.ActionParameterScene, ActionParameter.ActionParameterDisableDimming,
                        ActionParameter.ActionParameterMinDimLevel};
            case 3:  // cycle scenes
                return new ActionParameter[] {ActionParameter.ActionParameterSceneList, ActionParameter.ActionParameterIncludeOffUnits,
                        ActionParameter.ActionParameterDisableDimming, ActionParameter.ActionParameterMinDimLevel};
            case 4:  // active / standby
                return new ActionParameter[] {ActionParameter.ActionParameterActiveScene, ActionParameter.ActionParameterStandbyScene,
                        ActionParameter.ActionParameterMinDimLevel};
            case 6:  // control unit element
                return new ActionParameter[] {ActionParameter.ActionParameterUnitAttribute};
            case 7:  // control group
                return new ActionParameter[] {ActionParameter.ActionParameterGroup, ActionParameter.ActionParameterMinDimLevel};
            case 8:  // control network
                return new ActionParameter[] {ActionParameter.ActionParameterMinDimLevel};
            case 10: // control scenes
                return new ActionParameter[] {ActionParameter.ActionParameterSceneSet, ActionParameter.ActionParameterDisableDimming};
            case 11: // presence
                return new ActionParameter[] {ActionParameter.ActionParameterPresenceScenes, ActionParameter.ActionParameterLingerTime,
                        ActionParameter.ActionParameterFadeTime, ActionParameter.ActionParameterRemoveManual,
                        ActionParameter.ActionParameterSecondaryPresenceInput, ActionParameter.ActionParameterLocalControl};
            case 12: // presence and absence
                return new ActionParameter[] {ActionParameter.ActionParameterPresenceScenes, ActionParameter.ActionParameterPresenceAbsenceScenes,
                        ActionParameter.ActionParameterLingerTime, ActionParameter.ActionParameterFadeTime,
                        ActionParameter.ActionParameterSwitchOffDelay, ActionParameter.ActionParameterSwitchOffFadeTime,
                        ActionParameter.ActionParameterRemoveManual, ActionParameter.ActionParameterSecondaryPresenceInput,
                        ActionParameter.ActionParameterLocalControl};
            case 13: // absence
                return new ActionParameter[] {ActionParameter.ActionParameterAbsenceScenes, ActionParameter.ActionParameterLingerTime,
                        ActionParameter.ActionParameterFadeTime, ActionParameter.ActionParameterSecondaryPresenceInput,
                        ActionParameter.ActionParameterLocalControl};
            case 15: // group colour temperature
            case 18: // resume automation of a group
                return new ActionParameter[] {ActionParameter.ActionParameterGroup};
            case 19: // emergency
                return new ActionParameter[] {ActionParameter.ActionParameterScene};
            case 20: // preset action
                return new ActionParameter[] {ActionParameter.ActionParameterPresetAction, ActionParameter.ActionParameterPresetTarget,
                        ActionParameter.ActionParameterStepFunction};
            case 21: // priority switch
                return new ActionParameter[] {ActionParameter.ActionParameterPriorityStateA, ActionParameter.ActionParameterPriorityA,
                        ActionParameter.ActionParameterPriorityStateB, ActionParameter.ActionParameterPriorityB,
                        ActionParameter.ActionParameterRemoveManual};
            default: // none, dim and save, network colour temperature, resume network, the preset functions
                return new ActionParameter[0];
        }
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
     * The preset named in a unit's config ("preset on", "step-cct-warmer"...), with or without its
     * "preset " prefix: the part of a ControlActionTypePreset name after the prefix, compared
     * without case, blanks, dashes or underscores. Anything else gives ControlActionTypeNone.
     */
    public static ControlActionType fromPreset(String value) {
        if (value == null) {
            return ControlActionTypeNone;
        }
        String name = value.trim().toLowerCase(java.util.Locale.ROOT);
        if (name.startsWith("preset ")) {
            name = name.substring(7);
        }
        name = name.replace("-", "").replace("_", "").replace(" ", "");
        for (ControlActionType type : VALUES) {
            if (type.name().startsWith(PRESET_PREFIX)
                    && type.name().substring(PRESET_PREFIX.length()).toLowerCase(java.util.Locale.ROOT).equals(name)) {
                return type;
            }
        }
        return ControlActionTypeNone;
    }
}
