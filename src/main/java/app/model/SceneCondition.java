/*
 * Holds one condition group of an automation: a list of SceneRef conditions, a DateTimeSchedule
 * operator, a threshold starting at 10, and a root SceneRef of conditional type whose container is
 * this object. Access to the list goes through getSceneRefs, which returns a snapshot, and
 * setConditions, which replaces the contents; both lock on the list itself. copyList builds
 * independent copies of a whole list, and equals compares operator, threshold and the conditions.
 */
package app.model;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class SceneCondition {

    public final Casa casa;
    public final ArrayList conditions;

    public DateTimeSchedule operator;
    public int threshold;
    public final SceneRef rootGroup;

    public SceneCondition(Casa casa) {
        this.casa = casa;
        this.conditions = new ArrayList();
        this.operator = new DateTimeSchedule(casa);
        this.threshold = 10;
        // The root reference has no parent and points back here as its container.
        rootGroup = new SceneRef(casa, null);
        rootGroup.container = this;
        rootGroup.sceneType = SceneType.SceneTypeConditional;
    }

    public static ArrayList copyList(List l) {
        ArrayList t = new ArrayList();
        for (Object o : l) {
            SceneCondition conditionTree = (SceneCondition) o;
            SceneCondition conditionTree2 = new SceneCondition(conditionTree.casa);
            // The operator is copied and the refs are cloned, so editing the copy leaves the
            // source as it was.
            conditionTree2.operator = conditionTree.operator.copy();
            conditionTree2.threshold = conditionTree.threshold;
            ArrayList refs = SceneRef.cloneAll(conditionTree.getSceneRefs());
            for (Object r : refs) {
                SceneRef ref = (SceneRef) r;
                // Cloned refs that pointed at the source are moved to the copy; refs owned by
                // other containers keep theirs.
                if (ref.container == conditionTree) {
                    ref.container = conditionTree2;
                }
            }
            conditionTree2.setConditions(refs);
            t.add(conditionTree2);
        }
        return t;
    }

    @Override
    public final String toString() {
        return "SceneCondition: ";
    }

    public final ArrayList getSceneRefs() {
        // returns a snapshot of the current conditions
        synchronized (conditions) {
            return new ArrayList(conditions);
        }
    }

    public final void setConditions(ArrayList conditions) {
        synchronized (this.conditions) {
            // The elements are copied into this object's own list; the caller's list is not kept.
            this.conditions.clear();
            if (!conditions.isEmpty()) {
                this.conditions.addAll(conditions);
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SceneCondition)) {
            return false;
        }
        SceneCondition condition = (SceneCondition) obj;
        return Objects.equals(operator, condition.operator) && threshold == condition.threshold && UiUtils.listsEqual(conditions, condition.conditions, true);
    }
}
