package net.torranor;

/**
 * When a trigger of a unit fires: the condition type, and for the timed types the schedule it
 * follows and a signed argument (an offset from the scheduled time). TriggerList writes it.
 */
public final class TriggerCondition {
    public final int type;
    /** a DateTimeSchedule for the timed types, otherwise null */
    public Object schedule;
    public int argument;

    public TriggerCondition(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TriggerCondition{type=" + this.type + ", schedule=" + this.schedule + ", argument=" + this.argument + "}";
    }
}
