/*
 * Maps numeric priority values to constants, each carrying a drawable icon or 0 for none. Some
 * constants repeat an earlier value: Generic and Min repeat 14 and 15, Max repeats 1, and the four
 * Timer constants repeat 5, 6, 11 and 12. fromValue scans in declaration order and returns the
 * first match, so those repeated constants never come back from it. For example, 14 yields
 * AutomationLowest, and an unknown value such as 16 yields Undefined.
 */
package app.model;

import veldenia.ambi.R;

public enum ControlPriority {
    ControlPriorityUndefined(0, 0),
    ControlPriorityEmergency(1, R.drawable.ic_control_priority_emergency),
    ControlPriorityControlSystemHigh(2, R.drawable.ic_priority_control_system_high),
    ControlPriorityManual(3, 0),
    ControlPriorityAutomationHighest(4, 0),
    ControlPriorityOverrideDateTimer(5, R.drawable.ic_control_priority_timer_set),
    ControlPriorityOverrideTimer(6, R.drawable.ic_control_priority_timer),
    ControlPriority7(7, 0),
    ControlPriorityPresence(8, R.drawable.ic_control_priority_presence),
    ControlPriority9(9, 0),
    ControlPriority10(10, 0),
    ControlPriorityDateTimer(11, R.drawable.ic_control_priority_timer_set),
    ControlPriorityTimer(12, R.drawable.ic_control_priority_timer),
    ControlPriority13(13, 0),
    ControlPriorityAutomationLowest(14, 0),
    ControlPriorityStartup(15, 0),
    ControlPriorityGeneric(14, 0),
    ControlPriorityMin(15, 0),
    ControlPriorityMax(1, R.drawable.ic_control_priority_emergency),
    TimerPriorityOverridePresenceHigh(5, R.drawable.ic_control_priority_timer_set),
    TimerPriorityOverridePresence(6, R.drawable.ic_control_priority_timer),
    TimerPriorityHigher(11, R.drawable.ic_control_priority_timer_set),
    TimerPriorityNormal(12, R.drawable.ic_control_priority_timer);
    
    /**
     * A drawable resource id, or 0 when the constant has no icon.
     */
    public final int iconRes;
    public final int priorityValue;

    private ControlPriority(int i, int i2) {
        this.priorityValue = i;
        this.iconRes = i2;
    }

    public static ControlPriority fromValue(int i) {
        for (ControlPriority controlPriority : values()) {
            if (controlPriority.priorityValue == i) {
                return controlPriority;
            }
        }
        return ControlPriorityUndefined;
    }
}
