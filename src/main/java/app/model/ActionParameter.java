/*
 * Lists 28 action parameters, each carrying three integer ids and a kind number that are only
 * stored here and read through the public fields.
 */
package app.model;

public enum ActionParameter {
    ActionParameterUnit(2131231048, 0, 2131820860, 2),
    ActionParameterGroup(2131231039, 0, 2131820858, 4),
    ActionParameterScene(2131231092, 0, 2131820850, 1),
    ActionParameterSceneList(2131231092, 2131820851, 2131820852, 5),
    ActionParameterSceneSet(2131231092, 0, 2131820852, 7),
    ActionParameterIncludeOffUnits(2131231023, 2131820822, 2131820823, 9),
    ActionParameterActiveScene(2131231092, 0, 2131820818, 1),
    ActionParameterStandbyScene(2131231092, 0, 2131820853, 1),
    ActionParameterPresenceScenes(2131231092, 2131820830, 2131820831, 6),
    ActionParameterPresenceAbsenceScenes(2131231092, 2131820828, 2131820829, 6),
    ActionParameterAbsenceScenes(2131231092, 2131820816, 2131820817, 6),
    ActionParameterLingerTime(2131231121, 2131820861, 2131820862, 8),
    ActionParameterFadeTime(2131231121, 2131820820, 2131820821, 8),
    ActionParameterUnitAttribute(2131231048, 0, 2131820859, 3),
    ActionParameterRemoveManual(2131231001, 2131820847, 2131820849, 9),
    ActionParameterSwitchOffDelay(2131231121, 2131820856, 2131820857, 10),
    ActionParameterSwitchOffFadeTime(2131231121, 2131820820, 2131820819, 8),
    ActionParameterSecondaryPresenceInput(2131231052, 2131820832, 2131820833, 9),
    ActionParameterDisableDimming(2131231052, 2131822278, 2131822277, 9),
    ActionParameterPresetAction(2131231052, 2131820834, 2131820835, 11),
    ActionParameterPresetTarget(2131231052, 2131820837, 2131820838, 12),
    ActionParameterStepFunction(2131231052, 2131820854, 2131820855, 13),
    ActionParameterLocalControl(2131231052, 2131820824, 2131820825, 9),
    ActionParameterPriorityStateA(2131231092, 2131820844, 2131820843, 1),
    ActionParameterPriorityStateB(2131231092, 2131820846, 2131820845, 1),
    ActionParameterPriorityA(2131231052, 2131820840, 2131820839, 14),
    ActionParameterPriorityB(2131231052, 2131820842, 2131820841, 14),
    ActionParameterMinDimLevel(2131231052, 2131820826, 2131820827, 15);
    
    /**
     * Values repeat across constants; for example, the scene entries all use one icon value.
     */
    public final int iconId;
    /**
     * Seven constants, among them Unit, Group, Scene and UnitAttribute, hold 0 here.
     */
    public final int subtitleId;
    public final int titleId;
    /**
     * Several constants share a kind: 1 for Scene, ActiveScene, StandbyScene and both
     * PriorityState entries; 6 for the three presence and absence scene lists; 8 for LingerTime,
     * FadeTime and SwitchOffFadeTime; 9 for IncludeOffUnits, RemoveManual, SecondaryPresenceInput,
     * DisableDimming and LocalControl; 14 for PriorityA and PriorityB.
     */
    public final int kind;

    private ActionParameter(int iconId, int subtitleId, int titleId, int kind) {
        this.iconId = iconId;
        this.subtitleId = subtitleId;
        this.titleId = titleId;
        this.kind = kind;
    }
}
