/*
 * A scene of one network: it keeps the scene's ids, revision, name, icon or room photo, color,
 * position and a parameters JSON, and serializes them through toJson and fromJson. Scenes of
 * several networks that share a siteSceneId above 0 form one site scene, reached through the
 * network's SiteGroup; setIndex, getActiveMembers, hasActiveMember and applyLevelToMembers walk
 * those linked scenes. Changes are reported through domain.dispatchToListeners, with event 20 for
 * edits and 21 when the active state flips. Most setters and getters here are empty or return
 * fixed defaults, so scene types with their own data can override them.
 */
package app.model;

import veldenia.ambi.R;

import model.Network2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import app.bluetooth.ListItem;
import app.dali.DaliGateway;
import app.log.DeviceLog;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Scene extends ListItem implements IndexedItem, Displayable {

    public final Domain domain;
    public Network2 network;
    /**
     * Replaced from the stored ordinal by fromJson and written back as that ordinal by toJson.
     */
    public SceneType type = SceneType.SceneTypeRegular;
    /**
     * Per-network id. A value of 0 makes addOrUpdate add the scene to its network, and
     * refreshMembership only runs for values above 0; toJson keeps only its low 8 bits.
     */
    public int sceneId;
    /**
     * Starts at 1 and is never loaded as 0; markChanged increments it.
     */
    public int revision;
    /**
     * Above 0, it links this scene to the scenes with the same value in the other networks of the
     * site; 0 leaves it standalone.
     */
    public int siteSceneId;
    public int icon;
    public String name;
    /**
     * RGB only: setArgbColor and fromJson drop the alpha byte before storing.
     */
    public int color;
    public int position;
    /**
     * Recomputed by refreshMembership from the units currently running sceneId.
     */
    public boolean active;
    public boolean hidden;
    public JSONObject parameters;
    public RoomPhoto image;
    public String uuid;

    public boolean isAutomation() {
        return false;
    }

    @Override
    public final int getColor() {
        return 0;
    }

    @Override
    public final int getKind() {
        return 2;
    }

    // color with full alpha
    @Override
    public final int getDisplayColor() {
        // For a stored 0x336699 this gives 0xFF336699.
        return color | 0xff000000;
    }

    @Override
    public final float getActiveFloat() {
        return isActive() ? 1.0f : 0.0f;
    }

    @Override
    public final float getLevelFloat() {
        return 0.0f;
    }

    @Override
    public final float getOpacityFloat() {
        return 0.0f;
    }

    @Override
    public void setLevel(float progress) {
        // Needs network to be set; the controller plays this scene at the given level.
        network.controller.setEffectLevel(progress, this);
    }

    /** A level dragged on the scene's tile (the dimmer) plays the scene at that level. */
    @Override
    public void setLevelValue(float level) {
        setLevel(level);
    }

    @Override
    public final void setBrightness(int value) {
    }

    @Override
    public final void setVolume(float value) {
    }

    @Override
    public final void setFade(float value) {
    }

    @Override
    public final void setAlpha(float value) {
    }

    @Override
    public final void setArgbColor(int argb) {
        // The alpha byte is dropped before the comparison, so a change of alpha alone stores
        // nothing and sends no event.
        final int color = argb & 0xffffff;
        if (color != this.color) {
            this.color = color;
            domain.dispatchToListeners(20, this);
        }
    }

    @Override
    public final int getArgb() {
        return color;
    }

    @Override
    public final void setIndex(int index, boolean global) {
        // This equality check ends the propagation below: each linked scene is called with the
        // same index, so a scene already at that index returns at once and scenes reached again do
        // not loop.
        if (index != position) {
            position = index;
            // Without a network, getNetworkGroup returns null too, so a detached scene only stores
            // the position.
            if (network != null) {
                network.notifyChanged();
                domain.dispatchToListeners(20, this);
            }
            // propagate the new position to the same site scene in the other networks
            SiteGroup sg = getNetworkGroup();
            int sgid = siteSceneId;
            if (sg != null && sgid > 0) {
                for (Network2 network : (List<Network2>) sg.networks) {
                    Scene s = network.findSceneBySiteId(sgid);
                    if (s != null) {
                        s.setIndex(index, true);
                    }
                }
            }
        }
    }

    @Override
    public final int getIndex() {
        return position;
    }

    @Override
    public final String name() {
        return name;
    }

    @Override
    public final String getNote() {
        return null;
    }

    @Override
    public final String getTitle() {
        // Formats a string resource with the number of member units; the base class returns an
        // empty list, so the count is 0 here.
        return UiUtils.getFormattedString(domain.casa, 2131821968, getMemberUnits().size());
    }

    @Override
    public final boolean isInvalid() {
        return false;
    }

    @Override
    public final void applyFull() {
        // Plays the scene at full level 1.0 through setLevel.
        setLevel(1.0f);
    }

    @Override
    public final void onStart() {

    }

    public float getProgress() {
        return 0;
    }

    public float getLevel() {
        return 0;
    }

    public float getSpeed() {
        return 0;
    }

    public ControlPointGraph getAction() {
        return null;
    }

    public void setAction(ControlPointGraph action) {

    }

    public DaylightMode getDimmer() {
        return null;
    }

    public void setOpacityValue(float opacity) {

    }

    public boolean isDirty() {
        return false;
    }

    public void onDisplay() {

    }

    public void onDetach() {
    }

    public void onRemoved() {
    }

    public int getSortIndex() {
        return 0;
    }

    public void setTint(int tint) {

    }

    public void setPalette(DaylightMode v) {

    }

    public void setDimLevel(float v) {

    }

    public void setSpeed(float v) {
    }

    // Settings that only some scene types keep (regular: daylight values; animation: repeat and
    // stay-on, total duration); the base scene keeps none of them.
    public int getDisplayMode() { return 0; }
    public boolean isFlagG() { return false; }
    public boolean isFlagH() { return false; }
    public float getScale() { return 0; }
    public int getZeroValue() { return 0; }
    public int getUnused() { return 0; }
    public int getNoneValue() { return 0; }
    public void setFlagA(boolean b) { }
    public void setFlagB(boolean b) { }
    public void setFlagC(boolean b) { }
    public void setFlagD(boolean b) { }
    public void setFlagE(boolean b) { }
    public void setImage(int n) { }
    public void setOnLux(int n) { }
    public void setFlagValue(int n) { }
    public void setSceneIcon(int n) { }
    public void setPlaybackSpeed(float v) { }
    public void applyScene() { }

    /**
     * Builds a new empty list on every call; getMembers returns this.
     */
    public ArrayList getSceneList() {
        return new ArrayList();
    }

    // the same site scene in every network of the site, if it has units
    public final ArrayList getActiveMembers() {
        // This scene itself is included when it has member units. The list is empty when
        // siteSceneId is 0 or no network is set, since getNetworkGroup then returns null.
        ArrayList l = new ArrayList();
        SiteGroup sg = getNetworkGroup();
        int sgid = siteSceneId;
        if (sg != null && sgid > 0) {
            for (Network2 n : (List<Network2>) sg.networks) {
                Scene s = n.findSceneBySiteId(sgid);
                if (s != null && !s.getMemberUnits().isEmpty()) {
                    l.add(s);
                }
            }
        }
        return l;
    }

    // returns true if this site scene is active in at least one network
    public final boolean hasActiveMember() {
        // Returns false when no linked scene has units, even if this scene's own active flag is
        // set.
        for (Scene s : (ArrayList<Scene>) getActiveMembers()) {
            if (s.isActive()) {
                return true;
            }
        }
        return false;
    }

    public final void applyLevelToMembers(float level) {
        // Each linked scene is played through its own network's controller, so one call sets the
        // level in every network of the site.
        for (Scene s : (ArrayList<Scene>) getActiveMembers()) {
            s.network.controller.setEffectLevel(level, s);
        }
    }

    public boolean isActive() {
        return active;
    }

    public final void applyToSiteScenes() {
        // For each network of the site group, the scene with this siteSceneId is looked up and
        // handed to that network's removeScene with true; nothing runs when getNetworkGroup
        // returns null.
        SiteGroup sg = getNetworkGroup();
        if (sg != null) {
            for (Network2 network : (List<Network2>) sg.networks) {
                Scene s2 = network.findSceneBySiteId(siteSceneId);
                network.removeScene(s2, true);
            }
        }
    }

    public static Bitmap loadIcon(int index, Casa casa) {
        // Out-of-range indexes such as 25 or -1 use icon 0; each bitmap is decoded once and then
        // served from the shared iconCache.
        if (index < 0 || index >= iconCache.length) {
            index = 0;
        }
        if (iconCache[index] == null) {
            iconCache[index] = BitmapFactory.decodeResource(casa.getResources(), iconResIds[index]);
        }
        return iconCache[index];
    }

    @Override
    public final Bitmap getIcon() {
        Bitmap bitmap;
        // A room photo takes precedence: its placeholder bitmap is shown instead of the icon
        // index.
        if (image != null) {
            bitmap = image.getPlaceholder();
        } else {
            bitmap = loadIcon(icon, domain.casa);
        }
        return bitmap;
    }

    public boolean isSelected() {
        return false;
    }

    public void setSelected(boolean b) {

    }

    public boolean isExpanded() {
        return false;
    }

    public void setExpanded(boolean b) {
    }

    public boolean isLocked() {
        return false;
    }

    public void setLocked(boolean b) {

    }

    public void setPaused(boolean b) {
    }

    public void setEditing(boolean b) {
    }

    public void setFadeTime(int n) {

    }

    public int getFadeTime() {
        return 0;
    }

    public int getSubCount() {
        return 0;
    }

    public int getCount() {
        return 0;
    }

    public int getDelay() {
        return 0;
    }

    public void setDelay(int delay) {
    }

    public int getDuration() {
        return 0;
    }

    public void setDuration(int duration) {
    }

    public List getSiblings() {
        return null;
    }

    public List getConditions() {
        return null;
    }

    public void removeCondition(SceneCondition tree) {

    }

    public void addCondition(SceneCondition tree) {
    }

    public void setTrigger(SceneRef trigger) {
    }

    public void addTrigger(SceneRef trigger) {
    }

    public void removeStep(SceneRef step) {
    }

    public SceneType getSceneType() {
        return type;
    }

    public void copyFrom(Scene scene) {
        // The current network is kept when the source has none. Revision, type and active are not
        // copied, and parameters are merged through mergeJson instead of replaced.
        if (scene.network != null) {
            network = scene.network;
        }
        sceneId = scene.sceneId;
        siteSceneId = scene.siteSceneId;
        position = scene.position;
        name = scene.name;
        icon = scene.icon;
        image = scene.image;
        color = scene.color;
        hidden = scene.hidden;
        parameters = UiUtils.mergeJson(parameters, scene.parameters);
    }

    // takes over the contents of the specified scene and bumps the revision
    public void replaceWith(Scene scene) {
        // The order matters: markChanged needs the copied sceneId to find the affected units and
        // bumps the revision, then refreshMembership recomputes active from that sceneId.
        copyFrom(scene);
        markChanged();
        refreshMembership();
    }

    @Override
    public String toString() {
        return "Scene(" + hashCode() + "): network=" + (network != null ? network.name : "") + " type=" + type + " id=" + sceneId + " sid=" + siteSceneId + " rev=" + revision + " name=" + name + " enabled=" + active;
    }

    public JSONObject toJson(boolean online) {
        JSONObject json = new JSONObject();
        try {
            // Negative positions are written as 0, and both ids keep only their low 8 bits, so
            // sceneId 300 is written as 44.
            json.put("position", Math.max(position, 0));
            json.put("sceneID", sceneId & 255);
            json.put("siteSceneID", siteSceneId & 255);
            json.put("revision", revision);
            json.put("name", name);
            // The photo is stored by its room code, or an empty string when there is none.
            json.put("image", image != null ? image.roomCode : "");
            json.put("icon", icon);
            json.put("color", color);
            json.put("type", type.ordinal());
            json.put("hidden", hidden);
            if (parameters != null) {
                json.put("parameters", parameters);
            }
        } catch (JSONException e) {
            DeviceLog.error("failed to export scene " + this, e);
        }
        return json;
    }

    public void onChanged() {
    }

    public void onSceneAdded(Scene t) {
    }

    public void onMemberAdded(Scene scene) {
    }

    public void onMemberUpdated(Unit u) {
    }

    public void onMemberRemoved(Unit u) {
    }

    public Scene getParent() {
        return null;
    }

    public List getSceneMembers() {
        return null;
    }

    public List getMembers() {
        return getSceneList();
    }

    /** The units this scene sets; a scene without members sets none. */
    public List getMemberUnits() {
        return new ArrayList();
    }

    public void setMembers(List sceneMembers) {
    }

    public boolean hasMember(Unit unit) {
        return false;
    }

    public void addMember(Unit unit) {
    }

    public final void setName(String name) {
        // Assigns only on a change; no listener event is sent.
        if (!Objects.equals(name, this.name)) {
            this.name = name;
        }
    }

    // ensures the scene has a sensible default name
    public final void updateDefaultName(boolean overwrite) {

        // Names over 18 characters are cut to 18, even when no new name is made.
        if (this.name != null && this.name.length() > 18) {
            this.name = this.name.substring(0, 18);
        }

        // Without overwrite, a new name is made only for a null or blank name.
        if (overwrite || !UiUtils.hasText(this.name)) {
            Casa casa = domain.casa;
            SiteGroup sg = getNetworkGroup();
            // The fallback prefix comes from the scene type: animation, conditional (automation),
            // or any other type as a plain scene.
            String prefix = UiUtils.getString(casa, getSceneType() == SceneType.SceneTypeAnimation ? R.string.scene_type_animation_prefix : getSceneType() == SceneType.SceneTypeConditional ? R.string.scene_type_automation_prefix : R.string.scene_type_scene_prefix);
            String name = this.name;
            Network2 network = this.network;
            if (network == null && sg != null) {
                List ll = sg.networks;
                if (ll != null && !ll.isEmpty()) {
                    network = (Network2) ll.get(0);
                }
            }
            String number = null;

            // Trailing digits and then trailing spaces are stripped to get the prefix. "Scene 3"
            // gives "Scene", while an all-digit "12" leaves nothing, so the prefix and the start
            // number both become "12".
            if (name != null && !name.trim().isEmpty()) {
                String t = name.trim();
                while (!t.isEmpty() && Character.isDigit(t.charAt(t.length() - 1))) {
                    t = t.substring(0, t.length() - 1);
                }
                while (!t.isEmpty() && Character.isWhitespace(t.charAt(t.length() - 1))) {
                    t = t.substring(0, t.length() - 1);
                }
                if (t.isEmpty()) {
                    // number only, count up from that number
                    t = name.trim();
                    number = t;
                }
                prefix = t;
            }

            String name2 = name;
            int suffixNumber = number != null ? Integer.parseInt(number) : 0;
            // With no network, the current name is kept as it is.
            if (network != null) {
                // prefer no number
                if (network.findSceneByName(prefix) == null) {
                    name2 = prefix;
                } else {
                    // prefer number, separated by space, if needed
                    if (number == null && !prefix.isEmpty()) {
                        prefix = prefix + " ";
                    }
                    // add consecutive number to prefix until we find it unused
                    for (int k = 2; k < 50; ++k) {
                        String t = number != null ? Integer.toString(++suffixNumber) : (prefix + k);
                        if (network.findSceneByName(t) == null) {
                            name2 = t;
                            break;
                        }
                    }
                }
            }
            setName(name2);
        }
    }

    public void save() {
        // Needs network to be set; the scene is passed to the network's removeScene with true.
        network.removeScene(this, true);
    }

    public void setOrder(int order) {
    }

    public void addOrUpdate(Scene t) {
        DeviceLog.info(this + "addOrUpdate from " + t);
        replaceWith(t);
        // After taking over t, a scene still without an id (0) is added to its network, which must
        // be set.
        if (sceneId == 0) {
            network.addScene(this, 0, true);
        }
    }

    public boolean canMerge(Scene t) {
        return false;
    }

    /** How many of the scene's member units belong to network. */
    public int getIndexIn(Network2 network) {
        int n = 0;
        for (Object unit : getMemberUnits()) {
            if (((Unit) unit).context == network) {
                n++;
            }
        }
        return n;
    }

    /**
     * Filled lazily by loadIcon, with one slot per entry of iconResIds.
     */
    public static final Bitmap[] iconCache = new Bitmap[20];
    public static final int iconResIds[] = {R.drawable.scene_00, R.drawable.scene_01, R.drawable.scene_02, R.drawable.scene_03, R.drawable.scene_04, R.drawable.scene_05, R.drawable.scene_06, R.drawable.scene_07, R.drawable.scene_08, R.drawable.scene_09, R.drawable.scene_10, R.drawable.scene_11, R.drawable.scene_12, R.drawable.scene_13, R.drawable.scene_14, R.drawable.scene_15, R.drawable.scene_16, R.drawable.scene_17, R.drawable.scene_18, R.drawable.scene_19};

    public static String joinNames(Iterable l) {
        // Names are joined with ", ", and a scene without a name adds one space, so A, an unnamed
        // scene and B give "A,  , B". Every element must be a Scene.
        StringBuilder o = new StringBuilder(80);
        for (Object obj : l) {
            Scene s = (Scene) obj;
            if (o.length() > 0) {
                o.append(", ");
            }
            String name = s.name;
            if (UiUtils.hasText(name)) {
                o.append(name);
            } else {
                o.append(' ');
            }
        }
        return o.toString();
    }

    public Scene(Network2 network, Domain domain) {
        this.network = network;
        this.domain = domain;
        // New scenes start green with revision 1; domain must not be null, since its casa is read
        // here.
        this.color = UiUtils.getColor(domain.casa, R.color.color_green);
        this.revision = 1;
    }

    // a scene is active while at least one unit of the network runs it
    public void refreshMembership() {
        // Only scenes with an id above 0 and a network are checked, and event 21 goes out only
        // when the flag flips.
        if (sceneId > 0 && network != null) {
            boolean state = false;
            for (Object o : network.getUnits()) {
                Unit unit = (Unit) o;
                if (unit.sceneId == sceneId) {
                    state = true;
                    break;
                }
            }
            if (state != active) {
                active = state;
                domain.dispatchToListeners(21, this);
            }
        }
    }

    public final void markChanged() {
        // A scene without a network is left untouched, revision included.
        Network2 n = network;
        if (n == null) {
            return;
        }
        // Once the revision reaches 2000, for example going from 1999 to 2000, every later call
        // also bumps the network generation, since the revision is not reset here.
        if (++revision >= 2000) {
            network.bumpGeneration();
        }
        for (Unit unit : (ArrayList<Unit>) n.getUnits()) {
            DaliGateway daliGateway = unit.getDaliGateway();
            // Units whose DALI gateway has this scene as controlSet are marked changed too.
            if (daliGateway != null && daliGateway.controlSet == sceneId) {
                unit.markChanged(true, false);
            }
        }
        network.notifyChanged();
        domain.dispatchToListeners(20, this);
    }

    public SiteGroup getNetworkGroup() {
        // Returns null for standalone scenes or without a network; the site-scene methods rely on
        // this to do nothing.
        if (siteSceneId > 0 && network != null) {
            return network.site;
        }
        return null;
    }

    public void fromJson(JSONObject json) {
        // Missing keys read as 0 or false, and a revision of 0 is raised to 1. network must be
        // set, since demo detection and the image lookup use it.
        position = json.optInt("position");
        sceneId = json.optInt("sceneID");
        siteSceneId = json.optInt("siteSceneID");
        revision = json.optInt("revision");
        if (revision == 0) {
            revision = 1;
        }
        name = json.optString("name");
        // get scene name for demo
        if (network.isDemo()) {
            // The UI language splits at '-', so "de-AT" gives language "de" and country "AT";
            // without a language, the device locale is used.
            String ui = network.domain.preferredUiLanguage;
            Locale locale;
            if (ui != null) {
                String[] parts = ui.split("-");
                String language = parts.length > 0 ? parts[0] : ui;
                String country = parts.length > 1 ? parts[1] : "";
                locale = new Locale(language, country);
            } else {
                locale = Locale.getDefault();
            }
            String locale2 = locale.getLanguage();
            // In demo networks the name is looked up under scenes, then the scene id, then the
            // language code in the bundled strings; a missing scenes or id entry throws, and the
            // JSON name stays.
            JSONObject strings = FixtureCache.readRawJson(R.raw.strings, network.domain.casa);
            if (strings != null && !TextUtils.isEmpty(locale2)) {
                try {
                    name = strings
                            .getJSONObject("scenes")
                            .getJSONObject(String.valueOf(sceneId))
                            .optString(locale2);
                } catch (JSONException e) {
                    // keep the name from the JSON
                }
            }
        }

        icon = json.optInt("icon");
        // A missing color reads as white, and alpha is dropped as in setArgbColor.
        color = json.optInt("color", Color.WHITE) & 0xffffff;
        int type = json.optInt("type", 0);
        // Unknown type ordinals fall back to a regular scene.
        this.type = type >= 0 && type < SceneType.ALL.length ? SceneType.ALL[type] : SceneType.SceneTypeRegular;
        hidden = json.optBoolean("hidden");
        parameters = UiUtils.mergeJson(parameters, json.optJSONObject("parameters"));
        // the image may also be stored in the parameters
        String name = json.optString("image");
        if (TextUtils.isEmpty(name) && parameters != null) {
            name = parameters.optString("image");
        }
        image = network.findOrCreateImage(name);
    }

    /** Takes the unit out of the scene; only scenes with members (regular scenes) hold it. */
    public void removeMember(Unit unit) {
        onMemberRemoved(unit);
    }

    /** The conditions of an automation scene, which it keeps as its members. */
    public List getSceneConditions() {
        // Returns null here, as getSceneMembers does in the base class.
        return getSceneMembers();
    }
}
