/*
 * Lists how manual control times out, with fromIndex mapping stored indexes back to values.
 */
package app.model;

public enum ManualControlBehaviour {

    ManualControlBehaviourDefault(),
    ManualControlBehaviourTimeoutAlways(),
    ManualControlBehaviourTimeoutIfAutomation(),
    ManualControlBehaviourTimeoutNever();

    public static final ManualControlBehaviour[] ALL = values();

    /**
     * Out-of-range indexes fall back, so -1 or 4 give ManualControlBehaviourDefault.
     */
    public static ManualControlBehaviour fromIndex(int index) {
        return index >= 0 && index < ALL.length ? ALL[index] : ManualControlBehaviourDefault;
    }
}
