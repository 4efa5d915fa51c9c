/*
 * Holds a scene type whose members are conditions, each pairing an operator and a threshold with
 * references to other scenes. Condition-list changes and snapshots go through one lock on the
 * conditions list, so iteration works on copies taken by getSceneMembers. References are
 * re-resolved against the network after a replace, change or detach. fromJson and toJson use the
 * same "conditions", "time", "fadeTime" and "scenes" keys, so exported state loads back into the
 * same operator, threshold and reference fields.
 */
package app.model;

import model.Network2;


import app.log.DeviceLog;
import app.log.LockedList;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConditionalScene extends Scene {
    /**
     * Guarded by synchronizing on the list itself; readers use the getSceneMembers snapshot rather
     * than iterating this list directly.
     */
    public final LockedList conditions;

    public ConditionalScene(Network2 network, Domain domain) {
        super(network, domain);

        this.type = SceneType.SceneTypeConditional;
        this.conditions = new LockedList();
    }

    @Override
    public final void addCondition(SceneCondition sceneCondition) {
        synchronized (this.conditions) {
            this.conditions.add(sceneCondition);
        }
    }

    @Override
    public final boolean canMerge(Scene scene) {
        // Reference equality: the given scene must be the same instance a reference points to, not
        // merely an equal copy.
        for (SceneCondition sceneCondition : (List<SceneCondition>) getSceneMembers()) {
            Iterator iterator = sceneCondition.getSceneRefs().iterator();
            while (iterator.hasNext()) {
                if (((SceneRef) iterator.next()).scene == scene) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onChanged() {
        // Replaces each referenced scene with the network's current instance for its site id, so
        // references stay valid after scenes are reloaded; refs with no scene or a site id of zero
        // or less are left unchanged.
        Iterator iterator = this.getSceneMembers().iterator();
        while (iterator.hasNext()) {
            Iterator iterator1 = ((SceneCondition) iterator.next()).getSceneRefs().iterator();
            while (iterator1.hasNext()) {
                SceneRef sceneRef = (SceneRef) iterator1.next();
                Scene scene = sceneRef.scene;
                if (scene != null) {
                    int siteSceneId = scene.siteSceneId;
                    if (siteSceneId > 0) {
                        sceneRef.scene = this.network.findSceneBySiteId(siteSceneId);
                    }
                }
            }
        }
    }

    @Override
    public final void removeCondition(SceneCondition sceneCondition) {
        if (sceneCondition == null) {
            return;
        }
        synchronized (this.conditions) {
            this.conditions.remove(sceneCondition);
        }
    }

    @Override
    public final List getMembers() {
        ArrayList list = new ArrayList();
        for (SceneCondition sceneCondition : (List<SceneCondition>) getSceneMembers()) {
            for (SceneRef sceneRef : (List<SceneRef>) sceneCondition.getSceneRefs()) {
                // Side effect: each returned reference is re-pointed at its owning condition, so
                // callers can later find which condition a reference came from.
                sceneRef.container = sceneCondition;
                list.add(sceneRef);
            }
            // After a condition's references comes its rootGroup, so the result interleaves each
            // condition's refs with that condition's group.
            list.add(sceneCondition.rootGroup);
        }
        return list;
    }

    @Override
    public final void onMemberAdded(Scene scene) {
        Iterator iterator = getSceneMembers().iterator();
        while (iterator.hasNext()) {
            SceneCondition sceneCondition = (SceneCondition) iterator.next();
            synchronized (sceneCondition.conditions) {
                // The loop walks this copy while removing from the live list, so the live list
                // shrinks without disturbing the iterator. Example: live [A, B, A] with scene A
                // gives remove(0) -> [B, A], B kept so i becomes 1, then remove(1) -> [B].
                ArrayList arrayList = new ArrayList(sceneCondition.conditions);
                Iterator iterator1 = arrayList.iterator();
                // Index into the live list; it only advances past entries that are kept
                int i = 0;
                while (iterator1.hasNext()) {
                    SceneRef sceneRef = (SceneRef) iterator1.next();
                    if (sceneRef.scene == scene) {
                        sceneCondition.conditions.remove(i);
                    } else {
                        i++;
                    }
                }
            }
        }
    }

    @Override
    public final List getSceneMembers() {
        // Copying under the lock lets callers iterate freely while other threads add or remove
        // conditions.
        LockedList lockedList = this.conditions;
        synchronized (lockedList) {
            return new ArrayList(this.conditions);
        }
    }

    @Override
    public Scene getParent() {
        // Returns a fresh scene holding a copy of this one, not a stored parent; changes to it do
        // not affect this scene.
        ConditionalScene conditionalScene = new ConditionalScene(this.network, this.domain);
        conditionalScene.copyFrom(this);
        return conditionalScene;
    }

    @Override
    public void copyFrom(Scene scene) {
        super.copyFrom(scene);
        synchronized (this.conditions) {
            // Clearing first makes copyFrom a full replacement; if the source reports no members,
            // this scene ends with none.
            this.conditions.clear();
            if (scene.getSceneMembers() != null) {
                this.conditions.addAll(SceneCondition.copyList(scene.getSceneMembers()));
            }
        }
    }

    @Override
    public final SceneType getSceneType() {
        return SceneType.SceneTypeConditional;
    }

    @Override
    public final void replaceWith(Scene scene) {
        super.replaceWith(scene);
        // Only scenes already known to the site have their references re-resolved after a replace.
        if (this.siteSceneId > 0) {
            this.onChanged();
        }
    }

    @Override
    public final JSONObject toJson(boolean exportTemporaryState) {
        JSONObject jsonObject = super.toJson(exportTemporaryState);
        JSONArray jsonArray = new JSONArray();
        for (SceneCondition sceneCondition : (List<SceneCondition>) getSceneMembers()) {

            JSONObject o = new JSONObject();
            try {
                // The operator is written under "time" and the threshold under "fadeTime";
                // fromJson reads the same keys back into these fields.
                o.put("time", sceneCondition.operator.toJson());
                o.put("fadeTime", sceneCondition.threshold);
                o.put("scenes", SceneRef.toJsonArray(sceneCondition.getSceneRefs()));
            } catch (JSONException e) {
                // A failed field is logged and the partly filled object is still added, so one bad
                // condition does not stop the rest of the export.
                DeviceLog.error(sceneCondition + " export failed " + e, e);
            }
            jsonArray.put(o);
        }

        try {
            jsonObject.put("conditions", jsonArray);
        } catch (JSONException e) {
            DeviceLog.error(this + " export failed " + e, e);
        }
        return jsonObject;
    }

    @Override
    public final void onDetach() {
        for (SceneCondition sceneCondition : (List<SceneCondition>) this.getSceneMembers()) {
            Network2 network = this.network;
            for (SceneRef sceneRef : (List<SceneRef>) sceneCondition.getSceneRefs()) {
                // Refs with a positive scene id are re-resolved by id through the network; others
                // keep whatever scene they held.
                int sceneId = sceneRef.sceneId;
                if (sceneId > 0) {
                    sceneRef.scene = network.findScene(sceneId);
                }
            }
        }
    }

    @Override
    public final void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        synchronized (this.conditions) {
            // Loading replaces all conditions; a missing or empty "conditions" array leaves the
            // scene with none.
            this.conditions.clear();
            JSONArray jsonArray = jsonObject.optJSONArray("conditions");
            if (jsonArray != null) {
                int length = jsonArray.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        ArrayList arrayList = this.conditions;
                        Casa casa = this.domain.casa;

                        JSONObject conditionJson = jsonArray.optJSONObject(i);
                        SceneCondition sceneCondition = new SceneCondition(casa);

                        DateTimeSchedule dateTimeSchedule = DateTimeSchedule.fromJson(casa, conditionJson.optJSONObject("time"));
                        // When no schedule is parsed, the condition keeps the operator set by its
                        // constructor.
                        if (dateTimeSchedule != null) {
                            sceneCondition.operator = dateTimeSchedule;
                        }
                        int fadeTime = conditionJson.optInt("fadeTime");

                        sceneCondition.threshold = fadeTime;
                        JSONArray scenesJson = conditionJson.optJSONArray("scenes");

                        // References are loaded straight into the new condition's own list, with
                        // the condition passed as their owner.
                        SceneRef.loadScenes(casa, sceneCondition.conditions, scenesJson, SceneType.SceneTypeConditional, sceneCondition);

                        arrayList.add(sceneCondition);
                    }
                }
            }
        }
    }

    @Override
    public List getMemberUnits() {
        // Collects units from every referenced scene, skipping unresolved references; the contains
        // check drops duplicates and keeps first-seen order.
        ArrayList fixtures = new ArrayList();
        Iterator iterator = this.getSceneMembers().iterator();
        while (iterator.hasNext()) {
            Iterator iterator1 = ((SceneCondition) iterator.next()).getSceneRefs().iterator();
            while (iterator1.hasNext()) {
                Scene scene = ((SceneRef) iterator1.next()).scene;
                if (scene == null) continue;
                Iterator iterator2 = scene.getMemberUnits().iterator();
                while (iterator2.hasNext()) {
                    Unit fixture = (Unit) iterator2.next();
                    if (!fixtures.contains(fixture)) {
                        fixtures.add(fixture);
                    }
                }
            }
        }
        return fixtures;
    }
}
