/*
 * Lists the command types, and each constant's ordinal is its type code on the wire.
 * GatewayCommand.export puts type.ordinal() in the low bits of its type byte and uses 0x40 and
 * 0x80 as flags, so ordinals must stay below 64; there are 62 constants now. Reordering, inserting
 * or removing a constant changes the code of every later one. The zero placeholder and the two
 * unused entries at 13 and 14 keep the later codes in place.
 */
package app.bluetooth.commands;

public enum CommandType {
    __zeroPlaceHolder,
    CommandTypeSceneLevel,
    CommandTypeSceneTemperature,
    CommandTypeSceneColor,
    CommandTypeAllUnitsLevel,
    CommandTypeAllUnitsTemperature,
    CommandTypeAllUnitsColor,
    CommandTypeUnitLevel,
    CommandTypeUnitTemperature,
    CommandTypeUnitColor,
    CommandTypeDeleteNode,
    CommandTypeSetFirmwareVersion,
    CommandTypeSetRadioMode,
    CommandType_13_unused,
    CommandType_14_unused,
    CommandTypeActivateTimers,
    CommandTypeExecuteExtendedUpgrade,
    CommandTypeDimmer0,
    CommandTypeDimmer1,
    CommandTypeAckOverheat,
    CommandTypeSceneSwitch,
    CommandTypeTestUnpair,
    CommandTypeAllUnitsVertical,
    CommandTypeAllUnitsWhite,
    CommandTypeUnitVertical,
    CommandTypeUnitWhite,
    CommandTypeGroupLevel,
    CommandTypeGroupTemperature,
    CommandTypeGroupColor,
    CommandTypeGroupVertical,
    CommandTypeGroupWhite,
    CommandTypeSetParameter,
    CommandTypeIdentifyInput,
    CommandTypeVendorMessage0,
    CommandTypeVendorMessage1,
    CommandTypeVendorGroupMessage0,
    CommandTypeVendorGroupMessage1,
    CommandTypeSetPhysicalLevel,
    CommandTypeExtPacket,
    CommandTypeDimmer2,
    CommandTypeGetParameter,
    CommandTypeGetSensor,
    CommandTypeStartCalibration,
    CommandTypeButtonEvent0,
    CommandTypeButtonEvent1,
    CommandTypeButtonEvent2,
    CommandTypeButtonEvent3,
    CommandTypeButtonEvent4,
    CommandTypeButtonEvent5,
    CommandTypeButtonEvent6,
    CommandTypeButtonEvent7,
    CommandTypePresence,
    CommandTypeAbsence,
    CommandTypeReset,
    CommandTypeResumeAutomation,
    CommandTypeAttribute0,
    CommandTypeAttribute1,
    CommandTypeAttribute2,
    CommandTypeAttribute3,
    CommandTypeWhiteColorBalance,
    CommandTypePresence2,
    CommandTypeDimmer3;
    /**
     * Filled once from values(), which returns a fresh copy on every call; by ordinal, allTypes[7]
     * is CommandTypeUnitLevel.
     */
    public static final CommandType[] allTypes;
    public static final CommandType[] attributeTypes;
    public static final CommandType[] dimmerTypes;

    static {
        // The dimmer and attribute types are not next to each other in ordinal order (Dimmer0 is
        // 17, Dimmer2 is 39, Dimmer3 is 61), so these arrays gather them so that index 0 to 3
        // picks the right constant.
        dimmerTypes = new CommandType[]{CommandTypeDimmer0, CommandTypeDimmer1, CommandTypeDimmer2, CommandTypeDimmer3};
        attributeTypes = new CommandType[]{CommandTypeAttribute0, CommandTypeAttribute1, CommandTypeAttribute2, CommandTypeAttribute3};
        allTypes = values();
    }
}
