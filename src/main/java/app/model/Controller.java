/*
 * Models one scheduled event of a Network2: a list of scene references, two optional schedules, an
 * offset, a curve value and JSON settings. buildCommands turns these fields into a TriggerList of
 * on and off triggers. copy and copyFrom duplicate an event and resolve each scene again through
 * the owning network, dropping scenes it cannot resolve. updateFrom compares every field and, only
 * when one differs, copies it in, raises the revision and notifies the owner. The entries list
 * doubles as its own lock, and getEntries hands callers a snapshot.
 */
package app.model;

import model.Network2;


import app.log.DeviceLog;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import veldenia.ambi.util.UiUtils;
import net.torranor.TriggerCondition;
import org.json.JSONObject;

public class Controller implements Displayable {

    public Network2 owner;
    /**
     * Set from the source in copyFrom and then incremented by updateFrom, so it counts detected
     * changes on top of the source's value.
     */
    public int revision;
    public boolean enabled;
    public boolean autoResume;
    public EventType eventType;
    /**
     * Read only when primaryLevel is set and secondaryLevel is null; a positive value adds an off
     * trigger placed relative to primaryLevel.
     */
    public int offset;
    /**
     * Guarded by synchronizing on the list itself; every read or write in this class takes that
     * lock.
     */
    public final ArrayList entries;
    public DateTimeSchedule primaryLevel;
    public DateTimeSchedule secondaryLevel;
    /**
     * A value of 1 selects action codes 7 and 8; any other value selects codes 16 and 17 and is
     * also stored as each action's interval.
     */
    public int curve;
    public JSONObject settings;
    public int index;
    public int updateCount;
    /** Site scene id space of a site event; 0 for an event of the network alone. */
    public int siteId;

    /**
     * Revision, offset, index and siteId start at 0, settings and both schedules start as null,
     * and the event starts enabled.
     */
    public Controller(Network2 n) {
        this.owner = n;
        this.enabled = true;
        this.eventType = EventType.EventTypeControl;
        this.entries = new ArrayList();
        this.curve = 1;
        this.updateCount = 1;
        this.autoResume = false;
    }

    /**
     * Duplicates are detected by identity of the scene object, not by equals, so two references to
     * distinct but equal scenes are both kept. Returns false when the scene is already present.
     */
    public boolean addEntry(SceneRef e) {
        synchronized (this.entries) {
            Iterator it = this.entries.iterator();
            while (it.hasNext()) {
                if (((SceneRef) it.next()).scene == e.scene) {
                    return false;
                }
            }
            this.entries.add(e);
            return true;
        }
    }

    public void onAttached(Network2 n) {
    }

    /**
     * Registers this event with the owning network, and does nothing while the event has no owner.
     */
    public void notifyOwner() {
        Network2 netk = this.owner;
        if (netk == null) {
            return;
        }
        netk.addEvent(this);
    }

    /**
     * A disabled event, or one with neither schedule set, yields an empty list. References whose
     * scene is null are left out of both actions.
     */
    public final TriggerList buildCommands() {
        TriggerList list = new TriggerList();
        if (this.enabled) {
            ArrayList sceneList = new ArrayList();
            ArrayList<SceneRef> ers = getEntries();

            Iterator<SceneRef> it = ers.iterator();

            while (it.hasNext()) {
                SceneRef sref = it.next();
                Scene scene = sref.scene;
                if (scene != null) {
                    sceneList.add(scene);
                }
            }
            Action on;
            Action off;
            // Example: curve 3 gives actions 16 and 17, each with interval 3.
            if (this.curve == 1) {
                on = Action.ofScenes(7, sceneList);
                off = Action.ofScenes(8, sceneList);
            } else {
                on = Action.ofScenes(16, sceneList);
                on.interval = this.curve;
                off = Action.ofScenes(17, sceneList);
                off.interval = this.curve;
            }
            // With both schedules set, each schedule gets its own condition-7 trigger, and offset
            // is ignored.
            if (this.primaryLevel != null && this.secondaryLevel != null) {
                TriggerCondition dimCond = new TriggerCondition(7);
                dimCond.schedule = this.primaryLevel;
                list.add(Trigger.createSingle(dimCond, on));
                TriggerCondition offCond = new TriggerCondition(7);
                offCond.schedule = this.secondaryLevel;
                list.add(Trigger.createSingle(offCond, off));
            } else if (this.primaryLevel != null) {
                // Example: offset 5 gives an on trigger at primaryLevel and a condition-12 off
                // trigger on the same schedule with argument -5. An offset of 0 or less gives the
                // on trigger alone.
                if (this.offset > 0) {
                    TriggerCondition dimCond = new TriggerCondition(7);
                    dimCond.schedule = this.primaryLevel;
                    list.add(Trigger.createSingle(dimCond, on));
                    TriggerCondition offCond = new TriggerCondition(12);
                    offCond.schedule = this.primaryLevel;
                    offCond.argument = -this.offset;
                    list.add(Trigger.createSingle(offCond, off));
                } else {
                    TriggerCondition dimCond = new TriggerCondition(7);
                    dimCond.schedule = this.primaryLevel;
                    list.add(Trigger.createSingle(dimCond, on));
                }
            } else if (this.secondaryLevel != null) {
                TriggerCondition offCond = new TriggerCondition(7);
                offCond.schedule = this.secondaryLevel;
                list.add(Trigger.createSingle(offCond, off));
            }
        }
        return list;
    }

    /**
     * Resolves a scene by its sceneId in the owner network, so that copied references point at
     * that network's own objects. Returns null for a null scene or a detached event, and otherwise
     * returns whatever findScene yields.
     */
    public Scene remapUnit(Scene scene) {
        if (scene != null) {
            Network2 netk = this.owner;
            if (netk == null) {
                return null;
            }
            return netk.findScene(scene.sceneId);
        }
        return null;
    }

    /**
     * The copy keeps the same owner, so remapUnit resolves scenes against the same network.
     */
    public Controller copy() {
        Controller copyObject = new Controller(this.owner);
        copyObject.copyFrom(this);
        return copyObject;
    }

    /**
     * Owner and updateCount are not copied. Both schedules are deep-copied, and the settings are
     * passed through UiUtils.mergeJson together with this event's current settings.
     */
    public void copyFrom(Controller ol) {
        this.revision = ol.revision;
        this.index = ol.index;
        this.enabled = ol.enabled;
        this.autoResume = ol.autoResume;
        this.eventType = ol.eventType;
        this.primaryLevel = ol.primaryLevel != null ? ol.primaryLevel.copy() : null;
        this.secondaryLevel = ol.secondaryLevel != null ? ol.secondaryLevel.copy() : null;
        this.offset = ol.offset;
        this.curve = ol.curve;
        this.siteId = ol.siteId;
        // The snapshot is taken before this list is locked, so only one lock is held at a time,
        // and copying from this same object still works.
        ArrayList<SceneRef> oldList = ol.getEntries();
        synchronized (this.entries) {
            this.entries.clear();
            if (!oldList.isEmpty()) {
                ArrayList<SceneRef> newList = new ArrayList<>();

                Iterator<SceneRef> iterator = oldList.iterator();

                while (iterator.hasNext()) {
                    SceneRef ref = iterator.next();
                    Scene remapped = this.remapUnit(ref.scene);
                    if (remapped != null) {
                        // Copying the reference first leaves the source's reference unchanged when
                        // its scene is replaced.
                        ref = ref.copy();
                        ref.scene = remapped;
                        newList.add(ref);
                    }
                }
                this.entries.addAll(newList);
            }
        }
        this.settings = UiUtils.mergeJson(this.settings, ol.settings);
    }

    /**
     * Asks the owner to remove this event, passing true; this does nothing while the event has no
     * owner.
     */
    public void requestRefresh() {
        Network2 network = this.owner;
        if (network == null) {
            return;
        }
        network.removeEvent(this, true);
    }

    /**
     * Reads the integer "resumeAutomation" from settings, defaulting to 0, and is independent of
     * the autoResume field.
     */
    public final boolean isResumeAutomation() {
        JSONObject jSONObject = this.settings;
        Integer integeampr = 0;
        Object obj = UiUtils.optValue(jSONObject, "resumeAutomation", integeampr, Integer.class);
        return UiUtils.asBoolean(obj);
    }

    /**
     * Removal uses SceneRef equality; a null reference is ignored.
     */
    public void removeEntry(SceneRef e) {
        if (e == null) {
            return;
        }
        synchronized (this.entries) {
            this.entries.remove(e);
        }
    }

    /**
     * Revision and index are not compared, so a source that differs only in those fields changes
     * nothing. Needs a non-null owner once any compared field differs.
     */
    public void updateFrom(Controller other) {
        if (other == null) {
            return;
        }
        if (this.eventType == other.eventType) {
            if (this.enabled == other.enabled) {
                if (this.autoResume == other.autoResume) {
                    if (this.offset == other.offset && this.siteId == other.siteId) {
                        if (this.curve == other.curve) {
                            if (UiUtils.jsonEquals(this.settings, other.settings)) {
                                if (Objects.equals(this.primaryLevel, other.primaryLevel)) {
                                    if (Objects.equals(this.secondaryLevel, other.secondaryLevel)) {
                                        if (UiUtils.sceneRefsEqual(getEntries(), other.getEntries(), false)) {
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        DeviceLog.info(this + " updateFrom " + other);
        // copyFrom first overwrites revision with the source's value, so the increment builds on
        // it: a source at 41 leaves this event at 42.
        copyFrom(other);
        // The revision rises with each change, so the event's configuration entry is sent again.
        // Once it reaches 2000, every later change bumps the generation.
        if (++this.revision >= 2000) {
            this.owner.bumpGeneration();
        }
        this.owner.notifyChanged();
    }

    /**
     * Callers get a copy and can iterate it without holding the lock; changes to the copy never
     * reach this event.
     */
    public final ArrayList getEntries() {
        synchronized (this.entries) {
            return new ArrayList<SceneRef>(this.entries);
        }
    }

    /**
     * Unlike addEntry, this performs no duplicate check.
     */
    public final void setEntries(ArrayList list) {
        synchronized (this.entries) {
            this.entries.clear();
            this.entries.addAll(list);
        }
    }

    /**
     * The Displayable members give kind 0 and null for every text and for the icon.
     */
    @Override
    public final int getKind() {
        return 0;
    }

    @Override
    public final String name() {
        return null;
    }

    @Override
    public final String getNote() {
        return null;
    }

    @Override
    public final Bitmap getIcon() {
        return null;
    }

    @Override
    public final String getTitle() {
        return null;
    }

    public SiteGroup getControlPanel() {
        return null;
    }

}
