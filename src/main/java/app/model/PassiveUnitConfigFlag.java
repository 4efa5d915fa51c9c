/*
 * Twenty-nine named configuration flags for a passive unit. Their ordinals follow declaration
 * order, so Faceplate0 through Faceplate11 take ordinals 2 to 13.
 */
package app.model;

public enum PassiveUnitConfigFlag {
    PassiveUnitConfigFlagExclusiveScenes,
    PassiveUnitConfigFlagDolphin,
    PassiveUnitConfigFlagFaceplate0,
    PassiveUnitConfigFlagFaceplate1,
    PassiveUnitConfigFlagFaceplate2,
    PassiveUnitConfigFlagFaceplate3,
    PassiveUnitConfigFlagFaceplate4,
    PassiveUnitConfigFlagFaceplate5,
    PassiveUnitConfigFlagFaceplate6,
    PassiveUnitConfigFlagFaceplate7,
    PassiveUnitConfigFlagFaceplate8,
    PassiveUnitConfigFlagFaceplate9,
    PassiveUnitConfigFlagFaceplate10,
    PassiveUnitConfigFlagFaceplate11,
    PassiveUnitConfigFlagFaceplateMask,
    PassiveUnitConfigFlagVerticalUnknown,
    PassiveUnitConfigFlagVerticalNormal,
    PassiveUnitConfigFlagVerticalInverted,
    PassiveUnitConfigFlagVerticalMask,
    PassiveUnitConfigFlagLongPressAllOff,
    PassiveUnitConfigFlagToggleDisabled,
    PassiveUnitConfigFlagHasPresenceSensor,
    PassiveUnitConfigFlagHasLuxSensor,
    PassiveUnitConfigFlagExportLRUDButtons,
    /**
     * The suffixes of _13, _14 and _24 are not their ordinals, which are 24, 25 and 28. Adding or
     * moving any constant shifts the ordinal of every constant after it.
     */
    PassiveUnitConfigFlag_13,
    PassiveUnitConfigFlag_14,
    PassiveUnitConfigFlagPressPolarity,
    PassiveUnitConfigFlagButtonMappingBits,
    PassiveUnitConfigFlag_24;

    static {
        values();
    }
}
