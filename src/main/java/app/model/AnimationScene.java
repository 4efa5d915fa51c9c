/*
 * Models a scene that plays an ordered list of steps, each a SceneRef that names another scene or,
 * with a null scene, is only a delay of its duration. The steps live in a LockedList that each
 * mutator and getConditions synchronize on. getConditions hands back a snapshot copy, so loops
 * iterate that copy while removeStep changes the live list. The generic flag accessors map onto
 * repeat and stayOn, getNoneValue totals the step durations, and toJson and fromJson carry steps
 * and flags. After changes and on detach, the scene links in steps are resolved again through the
 * network.
 */
package app.model;

import model.Network2;

import veldenia.ambi.model.Domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.DeviceLog;
import app.log.LockedList;
import sorting.CommandComparator;

public class AnimationScene extends Scene
{
    /**
     * Each mutator and getConditions lock on this list itself; the snapshot copies that
     * getConditions hands out are not guarded.
     */
    public final LockedList steps;
    public boolean repeat;
    public boolean stayOn;

    public AnimationScene(Network2 network, Domain domain)
    {
        super(network, domain);
        this.type = SceneType.SceneTypeAnimation;
        this.steps = new LockedList();
    }

    @Override
    public final SceneType getSceneType()
    {
        return SceneType.SceneTypeAnimation;
    }

    @Override
    public Scene getParent()
    {
        // The copy keeps this scene's network and domain, then takes its flags and steps through
        // copyFrom.
        AnimationScene clone = new AnimationScene(this.network, domain);
        clone.copyFrom(this);
        return clone;
    }

    @Override
    public void copyFrom(Scene scene)
    {
        super.copyFrom(scene);
        // The argument must be an AnimationScene; anything else fails the cast.
        AnimationScene copy = (AnimationScene) scene;
        this.repeat = copy.repeat;
        this.stayOn = copy.stayOn;
        // Steps pass through SceneRef.cloneAll before setMembers replaces this scene's list under
        // the lock.
        List<SceneRef> stepsCopy = SceneRef.cloneAll((ArrayList<SceneRef>) copy.getConditions());
        setMembers(stepsCopy);
    }

    @Override
    public final int getNoneValue()
    {
        // Total running time is the sum of the step durations; for example, steps of 100, 0 and
        // 250 give 350.
        int delays = 0;
        for (SceneRef step : (ArrayList<SceneRef>) getConditions()) {
            delays += step.duration;
        }
        return delays;
    }

    @Override
    public final boolean isFlagH()
    {
        return this.repeat;
    }

    @Override
    public final void setFlagA(boolean set)
    {
        this.repeat = set;
    }

    @Override
    public final boolean isFlagG()
    {
        return this.stayOn;
    }

    @Override
    public final void setFlagB(boolean set)
    {
        this.stayOn = set;
    }

    @Override
    public final boolean canMerge(Scene scene)
    {
        for (SceneRef step : (ArrayList<SceneRef>) getConditions()) {
            // Identity comparison: only a step holding this exact scene object counts.
            if (step.scene == scene) return true;
        }
        return false;
    }

    @Override
    public final List getConditions()
    {
        synchronized(this.steps) {
            // Returns a fresh ArrayList built under the lock, so callers can loop over it while
            // steps are added or removed.
            return new ArrayList(this.steps);
        }
    }

    @Override
    public final void setTrigger(SceneRef step)
    {
        synchronized(this.steps) {
            this.steps.add(step);
        }
    }

    @Override
    public final void removeStep(SceneRef step)
    {
        synchronized(this.steps) {
            this.steps.remove(step);
        }
    }

    @Override
    public final void setMembers(List steps)
    {
        synchronized(this.steps) {
            // Clear and addAll run under one lock, so no locked reader sees a half-filled list.
            this.steps.clear();
            this.steps.addAll(steps);
        }
    }

    @Override
    public final void onMemberAdded(Scene member)
    {
        if (member != null) {
            boolean membersChanged = false;
            // Iterates a snapshot, so removing matching steps from the live list does not disturb
            // the loop; every step that references the scene is dropped.
            for (SceneRef step : (ArrayList<SceneRef>) getConditions()) {
                if (step.scene == member) {
                    removeStep(step);
                    membersChanged = true;
                }
            }
            if (membersChanged) {
                // Removing steps can leave delay steps next to each other, so they are folded
                // together before the change is marked.
                mergeSteps();
                markChanged();
            }
        }
    }

    // Merges consecutive steps without a scene into one by adding their durations
    public final void mergeSteps()
    {
        // The snapshot holds the same SceneRef objects as the live list, so extending
        // previousStep.duration changes the kept step in place while the absorbed step is removed
        // from the live list.
        List conditions = getConditions();
        if (conditions.size() > 1) {
            SceneRef previousStep = null;
            for (SceneRef step : (ArrayList<SceneRef>) conditions) {
                if (previousStep != null && step.scene == null && previousStep.scene == null) {
                    int duration = previousStep.duration + step.duration;
                    // A sum at or above 0xFFFF is not merged, and the step then becomes the new
                    // previousStep. Example: delays of 100, 200 and 300 collapse to one step of
                    // 600.
                    if (duration < 0xFFFF) {
                        previousStep.duration = duration;
                        removeStep(step);
                        continue;
                    }
                }
                previousStep = step;
            }
        }
    }

    @Override
    public final void replaceWith(Scene scene)
    {
        super.replaceWith(scene);
        // After the base replacement, adjacent delays are merged and the step scenes are resolved
        // against this network.
        this.mergeSteps();
        onChanged();
    }

    @Override
    public void onChanged()
    {
        for (SceneRef step : (ArrayList<SceneRef>) getConditions()) {
            Scene scene = step.scene;
            // Points each step at this network's scene with the same site scene id; this is
            // skipped when there is no network or no positive site id.
            if (scene != null && scene.siteSceneId > 0 && this.network != null)
                step.scene = this.network.findSceneBySiteId(scene.siteSceneId);
        }
    }

    @Override
    public List getMemberUnits()
    {
        ArrayList fixtures = new ArrayList();
        for (SceneRef step : (ArrayList<SceneRef>) getConditions()) {
            Scene scene = step.scene;
            if (scene != null) {
                List stepFixtures = scene.getMemberUnits();
                for (Unit unit: (List<Unit>)stepFixtures) {
                    // Drops duplicates by equals, so a unit used in several steps is listed once
                    // before sorting.
                    if (!fixtures.contains(unit)) fixtures.add(unit);
                }
            }
        }

        Collections.sort(fixtures, new CommandComparator(12));

        return fixtures;
    }

    @Override
    public final void onDetach()
    {
        for (SceneRef step : (ArrayList<SceneRef>) getConditions()) {
            // Resolves again only the steps with a positive sceneId; the others keep their current
            // scene.
            if (step.sceneId > 0) step.scene = this.network.findScene(step.sceneId);
        }
    }

    @Override
    public final JSONObject toJson(boolean update)
    {
        JSONObject jsonObject = super.toJson(update);
        try {
            jsonObject.put("repeat", this.repeat);
            jsonObject.put("stayOn", this.stayOn);
            // On a JSONException the error is logged and the object is returned with whatever was
            // put before the failure.
            jsonObject.put("steps", SceneRef.toJsonArray((ArrayList<SceneRef>) getConditions()));
        } catch (JSONException e) {
            DeviceLog.error("failed to export animation scene " + this, e);
        }
        return jsonObject;
    }

    @Override
    public final void fromJson(JSONObject jsonObject)
    {
        super.fromJson(jsonObject);
        ArrayList steps = new ArrayList();
        // Steps are parsed into a fresh list and swapped in whole; a missing repeat or stayOn flag
        // reads as false.
        SceneRef.loadScenes(this.domain.casa, steps, jsonObject.optJSONArray("steps"), SceneType.SceneTypeAnimation, null);
        setMembers(steps);

        this.repeat = jsonObject.optBoolean("repeat");
        this.stayOn = jsonObject.optBoolean("stayOn");
    }

    @Override
    public String toString()
    {
        return "AnimationScene: " + super.toString() + " steps=" + this.steps.size() + " repeat=" + this.repeat + " stay=" + this.stayOn;
    }
}
