/*
 * Pairs a TriggerCondition with an ordered, duplicate-free list of actions, built through the
 * static factories. The actions list is guarded by its own monitor, and TriggerList.writeTo takes
 * the same monitor when it copies the list for export.
 */
package app.model;

import net.torranor.TriggerCondition;

import java.util.ArrayList;

public final class Trigger {
    public TriggerCondition condition;
    public final ArrayList actions = new ArrayList();

    /**
     * actions must not be null, since isEmpty is called on it. Null entries and actions already
     * present by equals are dropped, so the first occurrence keeps its order.
     */
    public static Trigger create(final TriggerCondition condition, final ArrayList<Action> actions) {
        final Trigger trigger = new Trigger();
        trigger.condition = condition;
        synchronized (trigger.actions) {
            trigger.actions.clear();
        }
        if (!actions.isEmpty()) {
            for (final Action action : actions) {
                synchronized (trigger.actions) {
                    if (action != null && !trigger.actions.contains(action)) {
                        trigger.actions.add(action);
                    }
                }
            }
        }
        return trigger;
    }

    /**
     * A null action is dropped by create, which gives a trigger with no actions.
     */
    public static Trigger createSingle(final TriggerCondition condition, final Action action) {
        final ArrayList actions = new ArrayList();
        actions.add(action);
        return create(condition, actions);
    }

    @Override
    public final String toString() {
        return "Trigger: condition=" + this.condition + ", actions=" + this.actions;
    }
}
