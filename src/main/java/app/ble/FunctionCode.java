/*
 * Maps protocol function codes to enum constants and back. Codes below the FunctionUnsupported
 * ordinal equal the constant's ordinal, so fromCode indexes values() directly. The constants after
 * FunctionUnsupported carry codes 144 to 153; fromCode resolves these through a switch, and
 * getCode restores them by adding a fixed offset to the ordinal. Any unknown or negative code
 * becomes FunctionUnsupported, whose own code is 78. Two static arrays give channel-indexed
 * lookups, and toString drops the shared prefix for display.
 */
package app.ble;

public enum FunctionCode {
    FunctionResponse,
    FunctionSetLevel,
    FunctionSetPhysicalLevel,
    FunctionSetTemperature,
    FunctionSetVertical,
    FunctionSetWhite,
    FunctionSetWhiteColorBalance,
    FunctionSetColorHS,
    FunctionSetDimmer0,
    FunctionSetDimmer1,
    FunctionSetDimmer2,
    FunctionSetDimmer3,
    FunctionSetElement0,
    FunctionSetElement1,
    FunctionSetElement2,
    FunctionSetElement3,
    FunctionSceneSwitch,
    FunctionDeleteNode,
    FunctionClearOverheat,
    FunctionTestUnpair,
    FunctionIdentifyInput,
    FunctionVendorMessage0,
    FunctionVendorMessage1,
    FunctionVendorGroupMessage0,
    FunctionVendorGroupMessage1,
    FunctionGetParameter,
    FunctionSetParameter,
    FunctionGetSensor,
    FunctionStartCalibration,
    FunctionButtonEvent0,
    FunctionButtonEvent1,
    FunctionButtonEvent2,
    FunctionButtonEvent3,
    FunctionButtonEvent4,
    FunctionButtonEvent5,
    FunctionButtonEvent6,
    FunctionButtonEvent7,
    FunctionPresence,
    FunctionPresence2,
    FunctionAbsence,
    FunctionResetNetwork,
    FunctionResumeAutomation,
    FunctionAcquireSwitchSession,
    FunctionExtPacketSend,
    FunctionExtPacketReceive,
    FunctionExecuteDALI,
    FunctionActivateTimers,
    FunctionSetRadioMode,
    FunctionSetState,
    FunctionSetStateBitmap,
    FunctionSetElement4,
    FunctionSetElement5,
    FunctionSetElement6,
    FunctionSetElement7,
    FunctionSetColorXY,
    FunctionIdentifyDevice,
    FunctionSetTwLevel,
    FunctionSetColorRGBW,
    Function58,
    Function59,
    Function60,
    Function61,
    Function62,
    FunctionSystemService,
    FunctionNotifyInput0,
    FunctionNotifyInput1,
    FunctionNotifyInput2,
    FunctionNotifyInput3,
    FunctionNotifyInput4,
    FunctionNotifyInput5,
    FunctionNotifyInput6,
    FunctionNotifyInput7,
    FunctionResponseTrace,
    FunctionNotifyTelemetry,
    Function_Reserved74,
    Function_Reserved75,
    Function_Reserved76,
    Function_Reserved77,
    /*
      Special code for unsupported code
    */
    FunctionUnsupported,

    /**
     * Ordinals 79 to 86; getCode turns them into wire codes 144 to 151 by adding the offset.
     */
    FunctionDeviceEvent_0,
    FunctionDeviceEvent_1,
    FunctionDeviceEvent_2,
    FunctionDeviceEvent_3,
    FunctionDeviceEvent_4,
    FunctionDeviceEvent_5,
    FunctionDeviceEvent_6,
    FunctionDeviceEvent_7,

    /**
     * Ordinals 87 and 88; getCode gives 152 and 153, which match the explicit constants only
     * because these two follow the device events directly.
     */
    FunctionTestTrace,
    FunctionTestGpioControl;

    /**
     * Indexed by dimmer channel: entry i is FunctionSetDimmer{i}, whose ordinal is 8 + i.
     */
    public static final FunctionCode[] dimmerFunctions = {
            FunctionCode.FunctionSetDimmer0,
            FunctionCode.FunctionSetDimmer1,
            FunctionCode.FunctionSetDimmer2,
            FunctionCode.FunctionSetDimmer3
    };

    /**
     * Indexed by element channel 0 to 7. Elements 0 to 3 have ordinals 12 to 15 while 4 to 7 have
     * ordinals 50 to 53, so the code cannot be computed from the channel and this table is needed.
     */
    public static final FunctionCode[] elementFunctions = {
            FunctionCode.FunctionSetElement0,
            FunctionCode.FunctionSetElement1,
            FunctionCode.FunctionSetElement2,
            FunctionCode.FunctionSetElement3,
            FunctionCode.FunctionSetElement4,
            FunctionCode.FunctionSetElement5,
            FunctionCode.FunctionSetElement6,
            FunctionCode.FunctionSetElement7
    };

    public static FunctionCode fromCode(int code) {
        if (code >= 0) {
            // Every code from 0 to 77 is its own ordinal, e.g. 12 gives FunctionSetElement0.
            if (code < FunctionUnsupported.ordinal()) {
                return values()[code];
            }
            // Codes 78 to 143 and above 153 match no case and fall through to FunctionUnsupported.
            switch (code) {
                case FunctionDeviceEvent_0_Code: return FunctionDeviceEvent_0;
                case FunctionDeviceEvent_1_Code: return FunctionDeviceEvent_1;
                case FunctionDeviceEvent_2_Code: return FunctionDeviceEvent_2;
                case FunctionDeviceEvent_3_Code: return FunctionDeviceEvent_3;
                case FunctionDeviceEvent_4_Code: return FunctionDeviceEvent_4;
                case FunctionDeviceEvent_5_Code: return FunctionDeviceEvent_5;
                case FunctionDeviceEvent_6_Code: return FunctionDeviceEvent_6;
                case FunctionDeviceEvent_7_Code: return FunctionDeviceEvent_7;
                case FunctionTestTrace_Code: return FunctionTestTrace;
                case FunctionTestGpioControl_Code: return FunctionTestGpioControl;
            }
        }

        return FunctionUnsupported;
    }

    /**
     * Wire code of FunctionDeviceEvent_0; the other seven follow consecutively, up to 151.
     */
    final static int FunctionDeviceEvent_0_Code = 144;
    final static int FunctionDeviceEvent_1_Code = FunctionDeviceEvent_0_Code + 1;
    final static int FunctionDeviceEvent_2_Code = FunctionDeviceEvent_0_Code + 2;
    final static int FunctionDeviceEvent_3_Code = FunctionDeviceEvent_0_Code + 3;
    final static int FunctionDeviceEvent_4_Code = FunctionDeviceEvent_0_Code + 4;
    final static int FunctionDeviceEvent_5_Code = FunctionDeviceEvent_0_Code + 5;
    final static int FunctionDeviceEvent_6_Code = FunctionDeviceEvent_0_Code + 6;
    final static int FunctionDeviceEvent_7_Code = FunctionDeviceEvent_0_Code + 7;

    final static int FunctionTestTrace_Code = 152;
    final static int FunctionTestGpioControl_Code = 153;

    /**
     * Adds 144 - 79 = 65 to ordinals from FunctionDeviceEvent_0 on. For example, FunctionTestTrace
     * (ordinal 87) yields 152, so fromCode(getCode()) returns the same constant for every member,
     * FunctionUnsupported (78) included.
     */
    public final int getCode() {
        return this.ordinal() + (this.ordinal() >= FunctionDeviceEvent_0.ordinal() ? FunctionDeviceEvent_0_Code - FunctionDeviceEvent_0.ordinal() : 0);
    }

    @Override
    public final String toString() {
        // Strips the eight-character Function prefix, so FunctionSetLevel prints as SetLevel,
        // Function58 as 58 and Function_Reserved74 as _Reserved74.
        String str = name();
        if (str.startsWith("Function"))
            return str.substring(8);
        else
            return str;
    }
}
