/*
 * Lists smart switch kinds whose ordinals SmartSwitchControl exports and maps to and from
 * ControlActionType ordinals, so declaration order matters. The numbered constants fill ordinals 6
 * to 16, 18 and 19, keeping ResumeAutomation at 17 and Undefined at 20. ALL_TYPES keeps one shared
 * copy of values().
 */
package app.model;

public enum SmartSwitchType {
    SmartSwitchDimAndSave,
    SmartSwitchCycleModes,
    SmartSwitchControlScenes,
    SmartSwitchCycleScenes,
    SmartSwitchActiveAndStandby,
    SmartSwitchNone,
    SmartSwitch6,
    SmartSwitch7,
    SmartSwitch8,
    SmartSwitch9,
    SmartSwitch10,
    SmartSwitch11,
    SmartSwitch12,
    SmartSwitch13,
    SmartSwitch14,
    SmartSwitch15,
    SmartSwitch16,
    SmartSwitchResumeAutomation,
    SmartSwitch18,
    SmartSwitch19,
    SmartSwitchUndefined;
    
    public static final SmartSwitchType[] ALL_TYPES;

    static {
        ALL_TYPES = values();
    }

    private SmartSwitchType() {
    }
}
