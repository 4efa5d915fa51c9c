/*
 * Keeps one unit's switch setup in one of two forms, picked by the firmware grade of the unit's
 * context. On the extended grade it uses ListenedControl entries in switches, keyed by index;
 * otherwise it uses ButtonConfig entries in buttons, keyed by actionType. findSwitch and
 * findButton look up or create entries, and removeButtonsFrom and detachListener prune them.
 * export and toString serialize whichever form the grade selects. attach stores this config on the
 * unit and flags the unit changed, and removeButtonsFrom does the same after removing something.
 */
package app.model;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.log.DeviceLog;
import app.log.LockedList;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SwitchConfig {
    public final Casa veldenia;
    /**
     * ButtonConfig entries, used below the extended grade and by export when useSwi is set.
     */
    public final ArrayList buttons;
    public boolean exclusiveScenes;
    public final Unit scene;
    public boolean toggleDisabled;
    /**
     * ListenedControl entries, used on the extended grade.
     */
    public final LockedList switches;
    public boolean longPressAllOff;
    /**
     * Optional extra settings. They are exported only when not null and are also read by
     * isInvertedPressState.
     */
    public JSONObject parameters;

    public SwitchConfig(Casa casa, Unit unit) {
        this.veldenia = casa;
        this.scene = unit;
        this.buttons = new ArrayList();
        this.switches = new LockedList();
        // Long press turns everything off by default, unless the unit's mode is a scene fixture.
        this.longPressAllOff = !unit.mode.isSceneFixture();
    }

    public final ButtonConfig findButton(int index, boolean create) {
        // Linear search by actionType that returns the first match. With create, a missing entry
        // is made for this config and appended; otherwise null comes back.
        ArrayList arrayList = this.buttons;
        Iterator iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            ButtonConfig buttonConfig = (ButtonConfig) iterator.next();
            if (buttonConfig.actionType == index) {
                return buttonConfig;
            }
        }
        if (create) {
            ButtonConfig buttonConfig2 = new ButtonConfig(this.veldenia, this);
            buttonConfig2.actionType = index;
            arrayList.add(buttonConfig2);
            return buttonConfig2;
        }
        return null;
    }

    public final JSONObject export(boolean useSwi) {
        JSONObject object = new JSONObject();
        ArrayList arrayList = this.buttons;
        try {
            // There are three shapes. useSwi converts each button through buildControl into
            // switches. Without it, the extended grade writes its ListenedControl entries as
            // switches, and any other grade writes buttons plus exclusiveScenes. The shared keys
            // follow in every case.
            if (useSwi) {
                JSONArray arr = new JSONArray();
                Iterator iterator = arrayList.iterator();
                while (iterator.hasNext()) {
                    arr.put(((ButtonConfig) iterator.next()).buildControl().toJson());
                }
                object.put("switches", arr);
            } else {
                if (this.scene.context.grade == FirmwareGrade.FirmwareGradeExtended) {
                    JSONArray arr = new JSONArray();
                    Iterator iterator = this.switches.iterator();
                    while (iterator.hasNext()) {
                        arr.put(((ListenedControl) iterator.next()).toJson());
                    }
                    object.put("switches", arr);
                } else {
                    JSONArray arr = new JSONArray();
                    Iterator iterator = arrayList.iterator();
                    while (iterator.hasNext()) {
                        arr.put(((ButtonConfig) iterator.next()).toJson());
                    }
                    object.put("buttons", arr);
                    object.put("exclusiveScenes", this.exclusiveScenes);
                }
            }
            object.put("longPressAllOff", this.longPressAllOff);
            object.put("toggleDisabled", this.toggleDisabled);
            JSONObject parameters = this.parameters;
            if (parameters != null) {
                object.put("parameters", parameters);
            }
        } catch (JSONException e) {
            // On JSONException it logs and returns the keys put so far.
            DeviceLog.error("SwitchConfig: export: " + e, e);
        }
        return object;
    }

    public final boolean isInvertedPressState() {
        Integer pressstat = 0;
        return UiUtils.toBoolean(UiUtils.optValue(this.parameters, "invertedPressState", pressstat, Integer.class));
    }

    public final void attach() {
        Unit unit = this.scene;
        unit.switchConfig = this;
        unit.markChanged(true, false);
    }

    public final void removeButtonsFrom(int start) {
        boolean fixchanged = false;
        Unit unit = this.scene;
        // Clears indexes start through 7, so start 5 removes 5, 6 and 7, and a start of 8 or more
        // removes nothing. The grade decides for each index whether switches or buttons are
        // searched.
        for (int i = start; i < 8; i++) {
            if (unit.context.grade == FirmwareGrade.FirmwareGradeExtended) {
                ListenedControl listenedControl = findSwitch(i, false);
                if (listenedControl != null) {
                    this.switches.remove(listenedControl);
                    fixchanged = true;
                }
            } else {
                ButtonConfig buttonConfig = findButton(i, false);
                if (buttonConfig != null) {
                    this.buttons.remove(buttonConfig);
                    fixchanged = true;
                }
            }
        }
        // The unit is flagged changed only when an entry was actually removed.
        if (fixchanged) {
            unit.switchConfig = this;
            unit.markChanged(true, false);
        }
    }

    public final boolean detachListener(IndexedItem sc) {
        // On the extended grade, entries stay in the list. A matching unit or group reference is
        // set to null, or the scene is removed from the entry. Every entry is checked, and the
        // result is true when any of them changed.
        if (this.scene.context.grade == FirmwareGrade.FirmwareGradeExtended) {
            boolean changed = false;
            Iterator iterator = this.switches.iterator();
            while (iterator.hasNext()) {
                ListenedControl listenedControl = (ListenedControl) iterator.next();
                boolean removed;
                if (sc instanceof Unit) {
                    Unit unit = (Unit) sc;
                    if (listenedControl.unit != unit) {
                        removed = false;
                    } else {
                        listenedControl.unit = null;
                        removed = true;
                    }
                } else if (sc instanceof Cell) {
                    Cell group = (Cell) sc;
                    if (listenedControl.group != group) {
                        removed = false;
                    } else {
                        listenedControl.group = null;
                        removed = true;
                    }
                } else if (sc instanceof Scene) {
                    removed = listenedControl.removeScene((Scene) sc);
                } else {
                    removed = false;
                }
                if (removed) {
                    changed = true;
                }
            }
            return changed;
        }
        boolean detached = false;
        // Below the extended grade, every button whose target is sc loses its target and gets
        // ButtonActionNone. The result tells whether any button did.
        Iterator iterator = this.buttons.iterator();
        while (iterator.hasNext()) {
            ButtonConfig buttonConfig = (ButtonConfig) iterator.next();
            if (buttonConfig.actionTarget == sc) {
                detached = true;
                buttonConfig.setTarget(null, ButtonAction.ButtonActionNone);
            }
        }
        return detached;
    }

    public final ListenedControl findSwitch(int index, boolean create) {
        // Same search-or-create pattern as findButton, but keyed by index over switches; a new
        // entry is built around the scene unit.
        LockedList lockedList = this.switches;
        Iterator iterator = lockedList.iterator();
        while (iterator.hasNext()) {
            ListenedControl listenedControl = (ListenedControl) iterator.next();
            if (listenedControl.index == index) {
                return listenedControl;
            }
        }
        if (create) {
            ListenedControl listenedControl2 = new ListenedControl(this.scene);
            listenedControl2.index = index;
            lockedList.add(listenedControl2);
            return listenedControl2;
        }
        return null;
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Joins the descriptions of the active form with commas and skips empty ones. Buttons
        // whose action is ButtonActionNone are left out, and when nothing is left the result is
        // the empty string.
        if (this.scene.context.grade == FirmwareGrade.FirmwareGradeExtended) {
            Iterator iterator = this.switches.iterator();
            while (iterator.hasNext()) {
                String describeStr = ((ListenedControl) iterator.next()).getDescription(this.veldenia);
                if (UiUtils.isNotEmpty(describeStr)) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(describeStr);
                }
            }
        } else {
            ArrayList arrayList = this.buttons;
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                ButtonConfig buttonConfig = (ButtonConfig) arrayList.get(i);
                if ((ButtonAction) buttonConfig.action.value != ButtonAction.ButtonActionNone) {
                    String str2 = buttonConfig.toString();
                    if (UiUtils.isNotEmpty(str2)) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(str2);
                    }
                }

            }
        }
        return sb.toString();
    }
}
