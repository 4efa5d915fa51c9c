/*
 * Stores a regular scene: a list of members, each pairing a Unit with a saved Bits128 state, plus
 * daylight settings such as sensors, lux thresholds, timing, dim limits and an optional
 * control-point graph. Members are added, updated and pruned against the scene's network, and
 * event 22 goes to the domain when the list or a saved value changes. applyScene pushes each saved
 * state back to its unit. toJson and fromJson write daylight settings only when a daylight mode is
 * set, and they rescale the pass-through graph by the first sensor's fixture maxLux. clampValues
 * keeps the numbers in range after construction, loading and display.
 */
package app.model;

import model.Network2;


import app.log.DeviceLog;
import veldenia.ambi.model.Domain;
import veldenia.ambi.util.UiUtils;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegularScene extends Scene {
    public int circadianProfile;
    public ControlPointGraph graph;
    public boolean fullDimRange;
    public DaylightMode daylightMode;
    public boolean useLinkedSensors;
    /**
     * Sensor units for daylight control. The first sensor's fixture supplies maxLux for scaling
     * the pass-through graph.
     */
    public final ArrayList<Unit> sensors;
    public float changeRate;
    public int fadeTime;
    public float tolerance;
    public float minLevel;
    public int lux;
    /**
     * lux, onLux and offLux are clamped to 10..4000, and clampValues orders them so that onLux is
     * at or below offLux.
     */
    public int onLux;
    public int offLux;
    /**
     * Saved states, one entry per unit. addMember keeps at most one entry per unit, while fromJson
     * and copyFrom take the entries as given.
     */
    public ArrayList<SceneMember> members;

    /**
     * Starts with no members or sensors and daylight mode None. clampValues runs on the
     * zero-initialised numbers, and then minLevel and fadeTime are set explicitly to 10.
     */
    public RegularScene(Network2 network2, Domain domain) {
        super(network2, domain);
        this.type = SceneType.SceneTypeRegular;
        this.members = new ArrayList();
        this.sensors = new ArrayList();
        this.useLinkedSensors = false;
        this.daylightMode = DaylightMode.DaylightModeNone;
        this.clampValues();
        this.minLevel = 10.0f;
        this.fadeTime = 10;
    }

    /**
     * The overridden accessors below map base-class names onto this class's fields; this one
     * reports lux.
     */
    @Override
    public final int getCount() {
        return this.lux;
    }

    @Override
    public final int getDisplayMode() {
        return this.offLux;
    }

    @Override
    public final int getSubCount() {
        return this.circadianProfile;
    }

    @Override
    public final DaylightMode getDimmer() {
        return this.daylightMode;
    }

    @Override
    public final boolean isFlagG() {
        return this.useLinkedSensors;
    }

    @Override
    public final boolean isDirty() {
        return this.fullDimRange;
    }

    @Override
    public final float getScale() {
        return this.minLevel;
    }

    @Override
    public final int getZeroValue() {
        return this.fadeTime;
    }

    /**
     * Reads the strictOnMode entry from the inherited parameters with a default of 0, so any
     * nonzero stored value gives true. setFlagC writes the same key.
     */
    @Override
    public final boolean isAutomation() {
        Integer n = UiUtils.optValue(super.parameters, "daylight.basic.strictOnMode", 0, Integer.class);
        return n != 0;
    }

    @Override
    public final int getUnused() {
        return this.onLux;
    }

    @Override
    public final float getProgress() {
        return this.tolerance;
    }

    /**
     * The loop runs over a copy from getSceneList, so removing entries from members cannot disturb
     * the iteration.
     */
    @Override
    public void onChanged() {
        // drop members whose unit belongs to another network
        Iterator<SceneMember> iterator = this.getSceneList().iterator();
        while (iterator.hasNext()) {
            SceneMember sceneMember = iterator.next();
            if (sceneMember.unit.context != this.network) {
                this.members.remove(sceneMember);
            }
        }
    }

    /**
     * Units are compared by identity, not by equals.
     */
    @Override
    public final boolean hasMember(Unit unit) {
        for (SceneMember sceneMember : this.members) {
            if (sceneMember.unit == unit) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-applies clampValues each time the scene is displayed.
     */
    @Override
    public final void onDisplay() {
        this.clampValues();
    }

    @Override
    public final SceneType getSceneType() {
        return SceneType.SceneTypeRegular;
    }

    /**
     * Acts only for a unit that is currently a member. onMemberUpdated removes its entry and
     * dispatches event 22, and then the scene is marked changed.
     */
    @Override
    public final void onMemberRemoved(Unit unit) {
        if (this.getMemberUnits().contains(unit)) {
            this.onMemberUpdated(unit);
            this.markChanged();
        }
    }

    /**
     * Removes only the first member whose unit matches. The index counted over the copy lines up
     * with members because the copy keeps the same order. When the unit is absent, nothing is
     * removed and no event fires.
     */
    @Override
    public final void onMemberUpdated(Unit unit) {
        int i = 0;
        for (SceneMember sceneMember : (ArrayList<SceneMember>) this.getSceneList()) {
            if (sceneMember.unit == unit) {
                this.members.remove(i);
                this.domain.dispatchToListeners(22, this);
                return;
            }
            i++;
        }
    }

    /**
     * Returns the live sensors list, so changes made by callers affect this scene.
     */
    @Override
    public final List getSiblings() {
        return this.sensors;
    }

    @Override
    public final ControlPointGraph getAction() {
        return this.graph;
    }

    @Override
    public final void setOpacityValue(float f) {
        this.changeRate = f;
    }

    @Override
    public final void setFlagD(boolean bl) {
        this.fullDimRange = bl;
    }

    @Override
    public final void setImage(int n) {
        this.circadianProfile = n;
    }

    @Override
    public final void setAction(ControlPointGraph controlPointGraph) {
        this.graph = controlPointGraph;
    }

    @Override
    public final float getLevel() {
        return this.changeRate;
    }

    @Override
    public final void setTint(int n) {
        this.lux = n;
    }

    @Override
    public final void setPalette(DaylightMode daylightMode) {
        this.daylightMode = daylightMode;
    }

    @Override
    public final void setOnLux(int n) {
        this.onLux = n;
    }

    /**
     * Pushes each saved state to its unit in member order, passing null as the second argument.
     */
    @Override
    public final void applyScene() {
        for (SceneMember sceneMember : this.members) {
            sceneMember.unit.setState(sceneMember.value, null);
        }
    }

    /**
     * Creates the parameters object on first use so the strictOnMode entry always has a place to
     * go. true is stored as 1 and false as 0.
     */
    @Override
    public final void setFlagC(boolean bl) {
        Integer object = bl ? 1 : 0;
        if (super.parameters == null) {
            super.parameters = new JSONObject();
        }
        UiUtils.putValue(super.parameters, "daylight.basic.strictOnMode", object);
    }

    @Override
    public final void setFlagValue(int n) {
        this.fadeTime = n;
    }

    @Override
    public final void setFlagE(boolean bl) {
        this.useLinkedSensors = bl;
    }

    /**
     * Returns a new list holding the same SceneMember objects. The list itself can be changed
     * freely, but changes to a member's value reach this scene.
     */
    @Override
    public final ArrayList getSceneList() {
        ArrayList arrayList = new ArrayList();
        for (SceneMember sceneMember : this.members) {
            arrayList.add(sceneMember);
        }
        return arrayList;
    }

    /**
     * Returns a fresh list of the member units, in member order.
     */
    @Override
    public final List getMemberUnits() {
        ArrayList arrayList = new ArrayList();
        for (SceneMember sceneMember : this.members) {
            arrayList.add(sceneMember.unit);
        }
        return arrayList;
    }

    @Override
    public final void setDimLevel(float f) {
        this.minLevel = f;
    }

    @Override
    public final void setPlaybackSpeed(float f) {
        this.tolerance = f;
    }

    @Override
    public final void setSceneIcon(int n) {
        this.offLux = n;
    }

    /**
     * Units, the mode ordinal and circadianProfile are always written. The other daylight fields
     * are written only when the mode is not None, and the graph only when it exists and the mode
     * is open loop, pass-through or closed loop. A JSONException is logged and the object built so
     * far is returned.
     */
    @Override
    public final JSONObject toJson(boolean bl) {
        JSONObject jSONObject = super.toJson(bl);
        try {
            jSONObject.put("units", this.exportMembers(bl));
            jSONObject.put("mode", this.daylightMode.ordinal());
            if (this.daylightMode != DaylightMode.DaylightModeNone) {
                JSONArray jSONArray = new JSONArray();
                ArrayList<Unit> arrayList = this.sensors;
                for (Unit unit : arrayList) {
                    jSONArray.put(unit.deviceId);
                }
                jSONObject.put("sensors", jSONArray);
                jSONObject.put("useLinkedSensors", this.useLinkedSensors);
                jSONObject.put("useFullDimRange", this.fullDimRange);
                jSONObject.put("lux", this.lux);
                jSONObject.put("onLux", this.onLux);
                jSONObject.put("offLux", this.offLux);
                jSONObject.put("fadeTime", this.fadeTime);
                jSONObject.put("tolerance", (double)this.tolerance);
                jSONObject.put("changeRate", (double)this.changeRate);
                jSONObject.put("minLevel", (double)this.minLevel);
                ControlPointGraph controlPointGraph = this.graph;
                if (controlPointGraph != null) {
                    if (this.daylightMode == DaylightMode.DaylightModeOpenLoop || this.daylightMode == DaylightMode.DaylightModePassThrough || this.daylightMode == DaylightMode.DaylightModeClosedLoop) {
                        if (this.daylightMode == DaylightMode.DaylightModePassThrough) {
                            // Pass-through scaling uses the first sensor's fixture. With no
                            // sensors, no fixture or maxLux below 1, the graph is written
                            // unscaled. For example, maxLux 2000 scales by 20, the inverse of the
                            // 0.05 that fromJson applies.
                            Fixture fixture = arrayList.isEmpty() ? null : arrayList.get(0).mode;
                            if (fixture != null && fixture.maxLux >= 1) {
                                // export a scaled copy, the stored graph stays unchanged
                                controlPointGraph = new ControlPointGraph();
                                this.graph.copyTo(controlPointGraph);
                                controlPointGraph.scale((float)fixture.maxLux / 100.0f);
                            }
                        }
                        jSONObject.put("graph", controlPointGraph.toJson());
                    }
                }
            }
            jSONObject.put("circadianProfile", this.circadianProfile);
        }
        catch (JSONException jSONException) {
            DeviceLog.error("failed to export scene " + this, jSONException);
        }
        return jSONObject;
    }

    /**
     * Members are cleared and rebuilt, skipping entries that are not objects or whose unit id is
     * not found in the network. With mode None or an out-of-range mode, the sensors, daylight
     * values and graph keep their previous values.
     */
    @Override
    public final void fromJson(JSONObject object) {
        super.fromJson(object);

        DaylightMode[] mode;
        JSONArray array = object.optJSONArray("units");
        this.members.clear();
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; ++i) {
                SceneMember member = null;
                JSONObject memberObject = array.optJSONObject(i);
                if (memberObject != null) {
                    int unit = memberObject.optInt("unit");
                    String state = memberObject.optString("state", null);
                    Unit u = this.network.findUnitById(unit);
                    Bits128 s = Bits128.fromHex(state);
                    if (u != null) {
                        member = new SceneMember(s, u);
                    }
                }
                if (member == null) continue;
                this.members.add(member);
            }
        }
        int n = object.optInt("mode");
        this.daylightMode = n < 0 || n >= (mode = DaylightMode.values()).length ? DaylightMode.DaylightModeNone : mode[n];
        if (this.daylightMode != DaylightMode.DaylightModeNone) {

            // Sensors are loaded before the graph because pass-through rescaling reads the first
            // sensor's fixture.
            JSONArray jSONArray = object.optJSONArray("sensors");
            this.sensors.clear();
            if (jSONArray != null) {
                int n2 = jSONArray.length();
                for (int i = 0; i < n2; ++i) {
                    Unit u = this.network.findUnitById(jSONArray.optInt(i));
                    if (u == null) continue;
                    this.sensors.add(u);
                }
            }
            this.useLinkedSensors = object.optBoolean("useLinkedSensors");
            this.fullDimRange = object.optBoolean("useFullDimRange");
            // Missing keys take defaults: changeRate 2.5, lux 500, fadeTime 10, tolerance 15 and
            // minLevel 10. onLux and offLux default to 0 and are left to clampValues.
            this.changeRate = (float)object.optDouble("changeRate", 2.5);
            this.lux = object.optInt("lux", 500);
            this.onLux = object.optInt("onLux");
            this.offLux = object.optInt("offLux");
            this.fadeTime = object.optInt("fadeTime", 10);
            this.tolerance = (float)object.optDouble("tolerance", 15.0);
            this.minLevel = (float)object.optDouble("minLevel", 10.0);
            if (this.daylightMode == DaylightMode.DaylightModeOpenLoop || this.daylightMode == DaylightMode.DaylightModePassThrough || this.daylightMode == DaylightMode.DaylightModeClosedLoop) {
                ControlPointGraph controlPointGraph;
                JSONObject jSONObject = object.optJSONObject("graph");
                this.graph = controlPointGraph = ControlPointGraph.fromJson(jSONObject);
                // Pass-through graphs are stored divided by maxLux/100, for example by a factor of
                // 0.05 for maxLux 2000, which undoes the scaling applied by toJson.
                if (this.daylightMode == DaylightMode.DaylightModePassThrough && controlPointGraph != null) {
                    Fixture fixture = sensors.isEmpty() ? null : sensors.get(0).mode;
                    if (fixture != null && fixture.maxLux >= 1) {
                        float f = 100.0f / (float)fixture.maxLux;
                        controlPointGraph.scale(f);
                    }
                }
            }
            // Clamping runs here only when daylight settings were loaded.
            this.clampValues();
        }
        this.circadianProfile = object.optInt("circadianProfile");
    }

    /**
     * The argument must be a RegularScene, or the cast fails. Members are rebuilt as new
     * SceneMember objects over the same units and values, and sensors are replaced with the same
     * Unit references. The graph is duplicated through copyTo, so the two scenes do not share it.
     */
    @Override
    public void copyFrom(Scene scene) {
        super.copyFrom(scene);
        RegularScene regularScene = (RegularScene)scene;
        ArrayList<SceneMember> members = new ArrayList<>();
        for (SceneMember sceneMember : regularScene.members) {
            Unit unit = sceneMember.unit;
            Bits128 bits128 = sceneMember.value;
            members.add(new SceneMember(bits128, unit));
        }
        this.members = members;
        this.sensors.clear();
        this.sensors.addAll(regularScene.sensors);
        this.useLinkedSensors = regularScene.useLinkedSensors;
        this.daylightMode = regularScene.daylightMode;
        this.lux = regularScene.lux;
        this.onLux = regularScene.onLux;
        this.offLux = regularScene.offLux;
        this.fadeTime = regularScene.fadeTime;
        this.tolerance = regularScene.tolerance;
        this.changeRate = regularScene.changeRate;
        this.minLevel = regularScene.minLevel;
        ControlPointGraph controlPointGraph = regularScene.graph;
        ControlPointGraph graphCopy;
        if (controlPointGraph != null) {
            graphCopy = new ControlPointGraph();
            controlPointGraph.copyTo(graphCopy);
        } else {
            graphCopy = null;
        }
        this.graph = graphCopy;
        this.fullDimRange = regularScene.fullDimRange;
        this.circadianProfile = regularScene.circadianProfile;
    }

    /**
     * A null unit is ignored. An existing member takes the unit's current state and dispatches
     * event 22 only if that state differs. A new unit is appended with its current state and
     * always dispatches event 22.
     */
    @Override
    public final void addMember(Unit unit) {
        if (unit == null) {
            return;
        }

        SceneMember member;
        for (SceneMember sceneMember : this.members) {
            if (sceneMember.unit != unit) continue;
            Bits128 bits = sceneMember.value;
            Bits128 bits128 = unit.getState();
            if (!Objects.equals(bits, bits128)) {
                sceneMember.value = unit.getState();
                domain.dispatchToListeners(22, this);
            }
            return;
        }
        member = new SceneMember(unit.getState(), unit);

        this.members.add(member);
        domain.dispatchToListeners(22, this);
    }

    /**
     * Limits changeRate to 0.1..10, minLevel to 0..100, the three lux values to 10..4000 and
     * tolerance to 1..30, passing a fallback for each. It then swaps onLux and offLux if needed,
     * so 800 and 300 become 300 and 800. fadeTime is not touched.
     */
    public final void clampValues() {
        this.changeRate = UiUtils.clamp(this.changeRate, 0.1f, 10.0f, 2.5f);
        this.minLevel = UiUtils.clamp(this.minLevel, 0.0f, 100.0f, 10.0f);
        this.lux = (int)UiUtils.clamp(this.lux, 10.0f, 4000.0f, 500.0f);
        this.onLux = (int)UiUtils.clamp(this.onLux, 10.0f, 4000.0f, 500.0f);
        this.offLux = (int)UiUtils.clamp(this.offLux, 10.0f, 4000.0f, 500.0f);
        this.tolerance = UiUtils.clamp(this.tolerance, 1.0f, 30.0f, 15.0f);
        int n = this.onLux;
        int n2 = this.offLux;
        if (n > n2) {
            this.onLux = n2;
            this.offLux = n;
        }
    }

    /**
     * When the flag is set, each state first goes through the unit fixture's applyLevelCurve. With
     * a positive readOnlyLength, setBits(0, readOnlyLength, 0) is applied to a copy, leaving the
     * stored value untouched. A null state is written as an empty string.
     */
    public final JSONArray exportMembers(boolean bl) {
        JSONArray jSONArray = new JSONArray();
        for (SceneMember sceneMember : this.members) {
            JSONObject jSONObject;
            Unit unit = sceneMember.unit;
            jSONObject = new JSONObject();
            try {
                Bits128 bits128;

                jSONObject.put("unit", unit.deviceId);
                if (bl) {
                    bits128 = unit.mode.applyLevelCurve(sceneMember.value);
                } else {
                    bits128 = sceneMember.value;
                }
                if (bits128 != null) {
                    int n = unit.mode.readOnlyLength;
                    if (n > 0) {
                        bits128 = bits128.copy();
                        bits128.setBits(0, n, 0L);
                    }
                    jSONObject.put("state", bits128.toHexString());
                } else {
                    jSONObject.put("state", "");
                }
            }
            catch (JSONException jSONException) {
                DeviceLog.error("failed to export scene member " + sceneMember, jSONException);
            }
            jSONArray.put(jSONObject);
        }
        return jSONArray;
    }

    @Override
    public String toString() {
        return "RegularScene: " + super.toString() + " members=" + this.members.size() + " sensors=" + this.sensors.size() + " mode=" + (Object)this.daylightMode + " uselinked=" + this.useLinkedSensors + " circadianP=" + this.circadianProfile;
    }

    /**
     * Returns a detached copy on the same network and domain, built through copyFrom.
     */
    @Override
    public Scene getParent() {
        RegularScene regularScene = new RegularScene(this.network, this.domain);
        regularScene.copyFrom(this);
        return regularScene;
    }

    /**
     * After the base replacement, onChanged prunes members outside this network. Then every other
     * scene in the network that canMerge with this one is marked changed.
     */
    @Override
    public final void replaceWith(Scene scene) {
        super.replaceWith(scene);
        this.onChanged();
        Network2 network2 = this.network;
        if (network2 != null) {
            for (Scene scene2 : network2.getScenes()) {
                if (scene2 == this || !scene2.canMerge(this)) continue;
                scene2.markChanged();
            }
        }
    }
}
